/*
 * Shows a settings screen for the app's live wallpaper as a fragment that fills the activity
 * content. The fragment inflates its own layout instead of preference XML and lists .jpg, .jpeg
 * and .png files in a MinimalWallpapers folder under external storage. It also lets the user open
 * the system live wallpaper screen aimed at MyWallpaperService. A radio group of eight intervals
 * writes the chosen number and the checked button id to the "4kwallpapers" preferences and copies
 * the number into Constant.frequency. The stored id re-checks the matching button the next time
 * the view is built.
 */
package com.miteto.animewallpaper4k;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miteto.utils.Constant;
import com.miteto.utils.MyWallpaperService;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FilenameFilter;

public class LiveSettingsActivity2 extends AppCompatActivity {

    /**
     * Wraps the base context with ViewPump before the activity uses it, so views inflated by this
     * activity and its fragment go through ViewPump's inflation hooks.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, defaults from R.xml.preferences go into the default shared
        // preferences only once per install; the fragment itself reads the separate "4kwallpapers"
        // file.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // Runs on every onCreate, including after recreation, so any fragment restored by the
        // framework is swapped for a new SettingsFragment.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    /**
     * Static nested class so the framework can re-create it without an enclosing activity
     * instance.
     */
    public static class  SettingsFragment extends PreferenceFragment {

        /**
         * Snapshot taken once in onCreateView; null when listing fails, and not refreshed while
         * the view lives.
         */
        File[] wallpaperFiles;
        private String basePath = null;
        File wallpaperFolder;
        RadioGroup frequencyGroup;
        Button awcButton;
        TextView pathTextView;
        SharedPreferences preferences;
        /**
         * One editor is reused for every interval change; each change ends with apply(), which
         * saves in the background.
         */
        SharedPreferences.Editor preferencesEditor;
        Context context;
        int checkedRadioId;
        ImageView backButton;
        /**
         * Button id read from preferences, or 0 when none was ever saved; 0 matches no button, so
         * nothing starts checked.
         */
        int savedChecked;


        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Keeps the attached context; onCreateView itself goes through getActivity().
            this.context = context;
            Log.d("Attaced",this.context.toString());
        }

        @NonNull
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment


            View v = inflater.inflate(R.layout.activity_live_wallpaper_settings,container,false);
            Toolbar myActionBar = v.findViewById(R.id.toolbar_about);
            backButton = v.findViewById(R.id.backbutton);
            myActionBar.setTitle(getString(R.string.awcSettings));
            // The path is the external storage root, then the app_name string, then
            // MinimalWallpapers; mkdirs creates any missing parts, and its boolean result is
            // ignored.
            wallpaperFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/MinimalWallpapers");
            wallpaperFolder.mkdirs();

            // Suffix match is case-sensitive, so "a.JPG" is skipped; listFiles returns null if the
            // path is not a readable directory.
            wallpaperFiles = wallpaperFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return  name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                }
            });

            ((AppCompatActivity)getActivity()).setSupportActionBar(myActionBar);
            backButton.setOnClickListener(view -> {
                getActivity().finish();
            });
            preferences = getActivity().getSharedPreferences("4kwallpapers", Context.MODE_PRIVATE);
            savedChecked = preferences.getInt("checked",0);
            preferencesEditor = preferences.edit();
            // Builds the same path as wallpaperFolder again, just for display.
            String folderPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/MinimalWallpapers";
            pathTextView = v.findViewById(R.id.lwp_setting_path);
            pathTextView.setText(folderPath);

            awcButton = v.findViewById(R.id.lwp_set_awc);
            awcButton.setOnClickListener(view -> {
                // Only a null or empty listing shows the toast; any non-empty array, even with a
                // single file, goes on to the picker.
                if(wallpaperFiles == null || wallpaperFiles.length == 0) {
                    Toast.makeText(getActivity(), "Please Download atleast 2 wallpapers First", Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_CHANGE_LIVE_WALLPAPER with EXTRA_LIVE_WALLPAPER_COMPONENT opens the
                    // system preview for that one service.
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    String pkg = getActivity().getPackageName();
                    String cls = MyWallpaperService.class.getCanonicalName();
                    // getCanonicalName is null only for local or anonymous classes; then the code
                    // falls back to the general live wallpaper chooser without a component.
                    if (cls == null) {
                        intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    } else if (pkg == null){
                        // ComponentName(Context, String) takes the package from the activity when
                        // getPackageName gave null.
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(getActivity(), cls));
                    } else {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(pkg, cls));
                    }
                    // Request code 0.
                    startActivityForResult(intent, 0);
                }

            });

            frequencyGroup = v.findViewById(R.id.radioGroup1);
            RadioButton freq15m = v.findViewById(R.id.freq_15m);
            RadioButton freq30m = v.findViewById(R.id.freq_30m);
            RadioButton freq1h = v.findViewById(R.id.freq_1h);
            RadioButton freq2h = v.findViewById(R.id.freq_2h);
            RadioButton freq6h = v.findViewById(R.id.freq_6h);
            RadioButton freq12h = v.findViewById(R.id.freq_12h);
            RadioButton freq1d = v.findViewById(R.id.freq_1d);
            RadioButton freq3d = v.findViewById(R.id.freq_3d);
            if(savedChecked == R.id.freq_15m) {
                freq15m.setChecked(true);
            } else if(savedChecked == R.id.freq_30m) {
                freq30m.setChecked(true);
            } else if(savedChecked == R.id.freq_1h) {
                freq1h.setChecked(true);
            } else if(savedChecked == R.id.freq_2h) {
                freq2h.setChecked(true);
            } else if(savedChecked == R.id.freq_6h) {
                freq6h.setChecked(true);
            } else if(savedChecked == R.id.freq_12h) {
                freq12h.setChecked(true);
            } else if(savedChecked == R.id.freq_1d) {
                freq1d.setChecked(true);
            } else if(savedChecked == R.id.freq_3d) {
                freq3d.setChecked(true);
            }


            frequencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each case stores the same three things and differs only in its number, which
                    // is the button's span in seconds. For example, freq_2h gives 2 × 3600 = 7200
                    // and freq_3d gives 3 × 86400 = 259200. Inside this callback
                    // getCheckedRadioButtonId() equals checkedId, so "checked" holds the id the
                    // restore code compares against.
                    switch(checkedId) {
                        case R.id.freq_15m:
                            checkedRadioId = frequencyGroup.getCheckedRadioButtonId();
                            preferencesEditor.putLong("frequency",900);
                            preferencesEditor.putInt("checked",checkedRadioId);
                            preferencesEditor.apply();
                            // Mirrors the saved number into the static Constant.frequency so the
                            // running process has it without rereading preferences; the same
                            // pattern repeats in every case below.
                            Constant.frequency = 900;
                            break;
                        case R.id.freq_30m:
                            checkedRadioId = frequencyGroup.getCheckedRadioButtonId();
                            preferencesEditor.putLong("frequency",1800);
                            preferencesEditor.putInt("checked",checkedRadioId);
                            preferencesEditor.apply();
                            Constant.frequency = 1800;
                            break;
                        case R.id.freq_1h:
                            checkedRadioId = frequencyGroup.getCheckedRadioButtonId();
                            preferencesEditor.putLong("frequency",3600);
                            preferencesEditor.putInt("checked",checkedRadioId);
                            preferencesEditor.apply();
                            Constant.frequency = 3600;
                            break;
                        case R.id.freq_2h:
                            checkedRadioId = frequencyGroup.getCheckedRadioButtonId();
                            preferencesEditor.putLong("frequency",7200);
                            preferencesEditor.putInt("checked",checkedRadioId);
                            preferencesEditor.apply();
                            Constant.frequency = 7200;
                            break;
                        case R.id.freq_6h:
                            checkedRadioId = frequencyGroup.getCheckedRadioButtonId();
                            preferencesEditor.putLong("frequency",21600);
                            preferencesEditor.putInt("checked",checkedRadioId);
                            preferencesEditor.apply();
                            Constant.frequency = 21600;
                            break;
                        case R.id.freq_12h:
                            checkedRadioId = frequencyGroup.getCheckedRadioButtonId();
                            preferencesEditor.putLong("frequency",43200);
                            preferencesEditor.putInt("checked",checkedRadioId);
                            preferencesEditor.apply();
                            Constant.frequency = 43200;
                            break;
                        case R.id.freq_1d:
                            checkedRadioId = frequencyGroup.getCheckedRadioButtonId();
                            preferencesEditor.putLong("frequency",86400);
                            preferencesEditor.putInt("checked",checkedRadioId);
                            preferencesEditor.apply();
                            Constant.frequency = 86400;
                            break;
                        case R.id.freq_3d:
                            checkedRadioId = frequencyGroup.getCheckedRadioButtonId();
                            preferencesEditor.putLong("frequency",259200);
                            preferencesEditor.putInt("checked",checkedRadioId);
                            preferencesEditor.apply();
                            Constant.frequency = 259200;
                            break;
                    }
                }
            });
            return v;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The toolbar's home item closes the whole activity, not just the fragment; the call
            // still falls through to super, whose result is returned.
            if (item.getItemId() == android.R.id.home) {
                getActivity().finish();
            }
            return super.onOptionsItemSelected(item);
        }


    }
}
