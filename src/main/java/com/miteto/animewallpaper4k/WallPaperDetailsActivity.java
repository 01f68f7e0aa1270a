/*
 * Shows a swipeable full-screen pager over the shared Constant.arrayList, opening at the "pos"
 * extra, with details, tags, favorite and rating controls for the page in view. Save, share and
 * set taps first pass a storage permission check, then branch on the stored "status" preference.
 * On free status, featured wallpapers go through Checkdownload, which acts on an already saved
 * file or opens the premium dialog whose rewarded ad leads to the action; other taps go through
 * methods.showInter with a type string. SaveTask downloads the image to external storage and
 * saves, shares or sets it, while MyTask fetches a page's counts, resolution and size into the
 * list and database. Fields hold the state these paths share: status, the featured flag, the
 * pending rewarded action and the ad counters.
 */
package com.miteto.animewallpaper4k;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miteto.adapter.AdapterTags;
import com.miteto.asyncTask.GetRating;
import com.miteto.asyncTask.LoadRating;
import com.miteto.interfaces.AdConsentListener;
import com.miteto.interfaces.GetRatingListener;
import com.miteto.interfaces.InterAdListener;
import com.miteto.interfaces.RatingListener;
import com.miteto.utils.AdConsent;
import com.miteto.utils.Constant;
import com.miteto.utils.DBHelper;
import com.miteto.utils.JSONParser;
import com.miteto.utils.Methods;
import com.miteto.utils.RecyclerItemClickListener;
import com.miteto.utils.SharedPref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.tonyodev.fetch2.Fetch;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RewardedVideoAdListener so the rewarded video opened from the premium dialog reports
 * back here: onRewarded runs the action kept in whatToDo, and onRewardedVideoAdClosed requests the
 * next ad.
 */
public class WallPaperDetailsActivity extends AppCompatActivity implements RewardedVideoAdListener {

    FloatingActionButton btnShare, btnRate, btnSetAsWallpaper, btnSave;
    Methods methods;
    ViewPager wallpaperPager;
    ImageButton favoriteButton, downloadButton, shareButton, setButton;
    TextView categoryNameView, resolutionView, viewCountView, downloadCountView;
    ImageView openDetailsButton, closeDetailsButton;
    LinearLayout detailsLayout;
    /**
     * Request code passed to requestPermissions in checkPer and matched in
     * onRequestPermissionsResult.
     */
    final int PERMISSION_REQUEST_CODE = 102;
    DBHelper dbHelper;
    SharedPref sharedPref;
    LikeButton likeButton;
    LinearLayout downloadLayout, shareLayout, rateLayout, setAsLayout;
    RelativeLayout rootLayout;
    TextView viewsText, downloadsText, categoryDetailText, resolutionDetailText, sizeDetailText;
    RatingBar wallRatingBar;
    /**
     * Index into Constant.arrayList of the page the activity opened on. Swipes do not change it,
     * so handlers that pass pos keep the starting index, while others read
     * wallpaperPager.getCurrentItem().
     */
    int pos;
    Toolbar toolbar;
    RecyclerView rvTags;
    AdapterTags adapterTags;
    ArrayList<String> tagFinalList;
    LinearLayoutManager tagLayoutManager;
    Dialog dialogRate, premiumDialog;
    /**
     * Counts page selections on free status only; each multiple of 25 is a chance to show an
     * interstitial.
     */
    int swipeCount = 0;
    private Fetch fetch;
    /**
     * Counts calls to showInterstitialAd, which decides from it whether this call shows an ad.
     */
    int interstitialCount = 0;
    InterstitialAd interstitialAd;
    AdConsent adConsent;
    LinearLayout adLayout;
    /**
     * Read once in onCreate from the "status" preference, defaulting to "free". The save, share
     * and set handlers compare it with "free" and "purchased", so any other value makes them do
     * nothing.
     */
    String status;
    SharedPreferences pref;
    RewardedVideoAd mRewardedVideoAd;
    /**
     * True when the page in view has featured flag "1". onCreate can only set it true for the
     * starting page; onPageSelected sets it either way on each change.
     */
    Boolean isFeatured = false;
    ImageView imageViewPremiumTag;
    /**
     * Action ("download", "set" or "share") that Checkdownload stores before opening the premium
     * dialog, so onRewarded knows what to run once the ad pays out.
     */
    String whatToDo = "";
    /**
     * Replaces interstitialAd with a fresh instance and starts its load. Until that load finishes,
     * the isLoaded checks in the show methods fail and no ad appears.
     */
    private void loadInterstitialAd() {
        Log.d("TAG", "showAd");
        interstitialAd = new InterstitialAd(WallPaperDetailsActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context here because attachBaseContext runs before onCreate inflates
        // any layout, so every inflation passes through it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);
        toolbar = findViewById(R.id.toolbar_wall_details);
        // From Lollipop on, the layout is drawn behind a transparent status bar. The toolbar
        // therefore gets a fixed top margin of 55 raw pixels, not scaled by density, to sit below
        // the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 55;
            toolbar.setLayoutParams(params);
        }
        btnShare = findViewById(R.id.fab_share);
        btnRate = findViewById(R.id.fab_rate);
        btnSetAsWallpaper = findViewById(R.id.fab_set_as_wallpaper);
        btnSave = findViewById(R.id.fab_save);
        favoriteButton = findViewById(R.id.btn_favorite);
        downloadButton = findViewById(R.id.btn_download);
        shareButton = findViewById(R.id.btn_share);
        setButton = findViewById(R.id.btn_set);
        categoryNameView = findViewById(R.id.category_name);
        resolutionView = findViewById(R.id.txt_resolution);
        viewCountView = findViewById(R.id.txt_view_count);
        downloadCountView = findViewById(R.id.txt_download_count);
        openDetailsButton = findViewById(R.id.open_details);
        closeDetailsButton = findViewById(R.id.close_details);
        detailsLayout = findViewById(R.id.ll_hideshow);
        openDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsLayout.setVisibility(View.VISIBLE);
            }
        });
        closeDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsLayout.setVisibility(View.GONE);
            }
        });
        // Status decides ads and premium gating for the whole session. Because it is not read
        // again, a change made while this activity runs only shows once the activity is recreated.
        pref = getSharedPreferences("4kwallpapers", MODE_PRIVATE);
        status = pref.getString("status", "free");
        adLayout = findViewById(R.id.ll_ad_main);
        // The rewarded ad instance and its listener are set up for every status, but ads are only
        // requested below when the status is "free".
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // Free status starts the consent check and the interstitial and rewarded loads; the banner
        // only appears from the consent callback. That callback uses methods, which is assigned
        // further down in onCreate.
        if (status.equals("free")) {
            adConsent = new AdConsent(this, new AdConsentListener() {
                @Override
                public void onConsentUpdate() {
                    methods.showBannerAd(adLayout);
                }
            });
            adConsent.checkForConsent();
            loadInterstitialAd();
            loadRewardedVideo();
        }
        dbHelper = new DBHelper(this);
        sharedPref = new SharedPref(this);
        // The listener given to Methods maps the type strings "download", "share" and "set" to
        // SaveTask actions "save", "share" and "set". It ignores its position argument and always
        // uses the page in view; any other type string does nothing.
        methods = new Methods(this, new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                switch (type) {
                    case "download":
                        new SaveTask("save").execute(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getImage());
                        break;
                    case "share":
                        new SaveTask("share").execute(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getImage());
                        break;
                    case "set":
                        new SaveTask("set").execute(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getImage());
                        break;
                }
            }
        });
        methods.forceRTLIfSupported(getWindow());
        methods.setStatusColor(getWindow());
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With no "pos" extra the pager opens at index 0.
        pos = getIntent().getIntExtra("pos", 0);
        rootLayout = findViewById(R.id.rl);
        likeButton = findViewById(R.id.button_wall_fav);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);
        rateLayout = findViewById(R.id.ll_rate);
        setAsLayout = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        categoryDetailText = findViewById(R.id.tv_details_cat);
        resolutionDetailText = findViewById(R.id.tv_details_resolution);
        sizeDetailText = findViewById(R.id.tv_details_size);
        wallRatingBar = findViewById(R.id.rating_wall_details);
        imageViewPremiumTag = findViewById(R.id.premiumTag);
        // Called before the pager exists: loadViewed only uses the index passed in. MyTask's
        // onPostExecute reads wallpaperPager later on the main thread, after onCreate has assigned
        // it.
        loadViewed(pos);
        rvTags = findViewById(R.id.rv_tags);
        tagLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvTags.setLayoutManager(tagLayoutManager);
        rvTags.setItemAnimator(new DefaultItemAnimator());
        // The comma-separated tags string is split into a mutable ArrayList, because
        // onPageSelected clears and refills this same list in place; "a,b,c" gives three entries.
        // An out-of-range pos leaves the list null when it reaches AdapterTags.
        try {
            tagFinalList = new ArrayList<>(Arrays.asList(Constant.arrayList.get(pos).getTags().split(",")));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        adapterTags = new AdapterTags(tagFinalList);
        rvTags.setAdapter(adapterTags);
        // Each detail sits in its own try, so one failing lookup does not stop the rest.
        // Resolution and size are not set here; they arrive from MyTask once loadViewed's request
        // returns.
        try {
            setTotalView(Constant.arrayList.get(pos).getTotalViews());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            categoryDetailText.setText(Constant.arrayList.get(pos).getCName());
            categoryNameView.setText(Constant.arrayList.get(pos).getCName());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            wallRatingBar.setRating(Float.parseFloat(Constant.arrayList.get(pos).getAverageRate()));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            // Only the true case is handled, since isFeatured and the hidden tag already start out
            // in the not-featured state.
            if (Constant.arrayList.get(pos).getFeatured().equals("1")) {
                imageViewPremiumTag.setVisibility(View.VISIBLE);
                isFeatured = true;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        wallpaperPager = findViewById(R.id.vp_wall_details);
        wallpaperPager.setAdapter(adapter);
        // setCurrentItem without a smooth flag jumps straight to the tapped wallpaper instead of
        // scrolling through earlier pages.
        wallpaperPager.setCurrentItem(pos);
        wallpaperPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // On free status, a featured page goes to Checkdownload, which checks for a saved copy
        // before any premium gating. A non-featured page calls showInter and also counts towards
        // showInterstitialAd. Purchased status skips both.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPer returns false right after raising the permission prompt, so the first
                // tap only asks; after granting, the user taps again to run the action.
                if (checkPer()) {
                    if (status.equals("free")) {
                        if (isFeatured) {
                            new Checkdownload("save").execute(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getImage());
                        } else {
                            try {
                                methods.showInter(pos, "download", "paid");
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            showInterstitialAd();
                        }
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "download", "paid");
                    }
                }
            }
        });
        // Same branching as the download button, except that the free, non-featured path passes
        // "free" and does not call showInterstitialAd.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPer()) {
                    if (status.equals("free")) {
                        if (isFeatured) {
                            new Checkdownload("set").execute(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getImage());
                        } else {
                            try {
                                methods.showInter(pos, "set", "free");
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "set", "paid");
                    }
                }
            }
        });
        // Same featured check as setButton; btnShare below runs an identical handler.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPer()) {
                    if (status.equals("free")) {
                        if (isFeatured) {
                            new Checkdownload("share").execute(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getImage());
                        } else {
                            methods.showInter(pos, "share", "free");
                        }
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "share", "paid");
                    }
                }
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPer()) {
                    if (status.equals("free")) {
                        if (isFeatured) {
                            new Checkdownload("share").execute(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getImage());
                        } else {
                            methods.showInter(pos, "share", "free");
                        }
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "share", "paid");
                    }
                }
            }
        });
        // Unlike downloadButton, this skips the featured check, so featured wallpapers on free
        // status reach showInter without the premium dialog.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPer()) {
                    if (status.equals("free")) {
                        methods.showInter(pos, "download", "paid");
                        showInterstitialAd();
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "download", "paid");
                    }
                }
            }
        });
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRateDialog();
            }
        });
        // Like btnSave, there is no featured check, so the set action goes straight to showInter
        // for either status.
        btnSetAsWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPer()) {
                    if (status.equals("free")) {
                        methods.showInter(pos, "set", "free");
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "set", "paid");
                    }
                }
            }
        });
        // The tapped tag goes to SearchWallActivity through the static Constant.search_item field,
        // not the intent. tagFinalList holds the tags of the page in view, because onPageSelected
        // refills it.
        rvTags.addOnItemTouchListener(new RecyclerItemClickListener(WallPaperDetailsActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Constant.search_item = tagFinalList.get(position);
                Intent intent = new Intent(WallPaperDetailsActivity.this, SearchWallActivity.class);
                startActivity(intent);
            }
        }));
        // The layout rows repeat the floating button actions but call showInter directly, with no
        // featured check and no interstitial counting.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPer()) {
                    if (status.equals("free")) {
                         methods.showInter(pos, "download", "free");
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "download", "paid");
                    }
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPer()) {
                    if (status.equals("free")) {
                        methods.showInter(pos, "share", "free");
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "share", "paid");
                    }
                }
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRateDialog();
            }
        });
        setAsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPer()) {
                    if (status.equals("free")) {
                        methods.showInter(pos, "set", "free");
                    } else if (status.equals("purchased")) {
                        methods.showInter(pos, "set", "paid");
                    }
                }
            }
        });
        // Favorites follow the page in view. Liking stores the whole wallpaper object; unliking
        // removes the entry by id.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                dbHelper.addtoFavorite(Constant.arrayList.get(wallpaperPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dbHelper.removeFav(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getId());
            }
        });
        // Runs after the pager has moved to pos, so the heart reflects the starting wallpaper and
        // not index 0.
        checkFav();
        wallpaperPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes are counted only on free status. On the 25th, 50th and later multiples, a
                // loaded ad is shown and a new one requested. If nothing is loaded at a multiple,
                // no ad shows and the next chance comes 25 swipes later.
                if (status.equals("free")) {
                    swipeCount++;
                    if (swipeCount % 25 == 0) {
                        if (interstitialAd.isLoaded()) {
                            showSwipeInterstitialAd();
                            loadInterstitialAd();
                        }
                    }
                }
                // This local pos hides the field, so everything below uses the page just selected
                // while the field keeps the starting index.
                int pos = wallpaperPager.getCurrentItem();
                checkFav();
                // The views are first refreshed from the list's cached values. loadViewed then
                // fetches fresh figures, which MyTask applies to the views only if this page is
                // still in view when they arrive.
                wallRatingBar.setRating(Float.parseFloat(Constant.arrayList.get(pos).getAverageRate()));
                setTotalView(Constant.arrayList.get(pos).getTotalViews());
                categoryDetailText.setText(Constant.arrayList.get(pos).getCName());
                categoryNameView.setText(Constant.arrayList.get(pos).getCName());
                resolutionDetailText.setText(Constant.arrayList.get(pos).getResolution());
                resolutionView.setText(Constant.arrayList.get(pos).getResolution());
                sizeDetailText.setText(Constant.arrayList.get(pos).getSize());
                loadViewed(pos);
                // Here isFeatured is set both ways, because the previous page may have been
                // featured.
                try {
                    if (Constant.arrayList.get(pos).getFeatured().equals("1")) {
                        imageViewPremiumTag.setVisibility(View.VISIBLE);
                        isFeatured = true;
                    } else {
                        imageViewPremiumTag.setVisibility(View.GONE);
                        isFeatured = false;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Refilling the same list object, instead of assigning a new one, keeps the
                // reference that was passed to AdapterTags in onCreate.
                tagFinalList.clear();
                tagFinalList.addAll(Arrays.asList(Constant.arrayList.get(pos).getTags().split(",")));
                adapterTags.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Sets the like button from the database for the page in view. If the list has no entry at
     * that index, the exception is caught and the button keeps its state.
     */
    public void checkFav() {
        try {
            likeButton.setLiked(dbHelper.isFav(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getId()));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if write access to storage is granted, or below Android M, where permissions
     * are granted at install. From M on without access, it raises the prompt and returns false so
     * the caller stops.
     */
    public Boolean checkPer() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are only matched on PERMISSION_REQUEST_CODE; the blocked action is not retried,
        // so the user taps again after granting.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    int storagePermission = grantResults[0];
                }
        }
    }

    /**
     * Shows an ad on call 1 and then on every call whose count is a multiple of 3: calls 1, 3, 6,
     * 9 and so on. A qualifying call with no loaded ad is still counted, so that turn passes
     * without an ad.
     */
    private void showInterstitialAd() {
        interstitialCount++;
        if (interstitialCount == 1 || interstitialCount % 3 == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                loadInterstitialAd();
            }
        }
    }

    /**
     * Shows a loaded ad without touching interstitialCount; the swipe handler requests the next ad
     * right after.
     */
    private void showSwipeInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * One page per list entry, each inflating layout_vp_wall and loading that entry's
     * getImageThumb2 image with Glide. getCount reads the shared list on every call, so the list's
     * size must not change while the pager shows it unless notifyDataSetChanged is called.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return Constant.arrayList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.layout_vp_wall, view, false);
            assert imageLayout != null;
            final CircularProgressBar progressBar = imageLayout.findViewById(R.id.pb_wall_details);
            ImageView imageView = imageLayout.findViewById(R.id.my_image_view);
            try {
                // Glide first shows the same image at 5% size, picks its disk cache mode per
                // source and decodes in ARGB_8888 for full colour. The listener hides the spinner
                // on both outcomes and returns false, so Glide still places the image or the error
                // itself.
                Glide.with(WallPaperDetailsActivity.this).load(Constant.arrayList.get(position).getImageThumb2()).thumbnail(0.05f).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).
                        listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(imageView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The page view itself is returned as the key object, which is why isViewFromObject
            // can simply compare the view with it.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Downloads a wallpaper into the app's folder on external storage behind a horizontal progress
     * dialog. Depending on action it then reports the save, opens SetWallpaperActivity, or starts
     * a share chooser; any action other than "save" or "set" is handled as share.
     */
    public class SaveTask extends AsyncTask<String, String, String> {
        String action;
        ProgressDialog progressDialog;
        URL url;
        File file;

        SaveTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WallPaperDetailsActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling only closes the dialog: the task keeps running and onPostExecute still
            // acts on the result.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        // Returns "1" when the file was downloaded, "2" when it already existed, "0" on error
        @Override
        protected String doInBackground(String... params) {
            try {
                // The file name is the URL path's last segment, so a path "/upload/abc.jpg" saves
                // as abc.jpg, and two URLs ending in the same name map to one file.
                url = new URL(params[0]);
                String filename = url.getPath();
                filename = filename.substring(filename.lastIndexOf('/') + 1);
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/MinimalWallpapers");
                folder.mkdirs();
                file = new File(folder, filename);
                // An existing file skips the network and returns "2". Nothing checks its size or
                // content, so the folder must only hold complete downloads, which the delete in
                // the catch below preserves.
                if (!file.exists()) {
                    // This connection supplies only the content length. The bytes are read through
                    // url.openStream(), which opens a request of its own. Asking for identity
                    // encoding keeps the server from compressing, so the reported length matches
                    // the bytes read.
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setChunkedStreamingMode(0);
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    int lengthOfFile = connection.getContentLength();
                    try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                         OutputStream output = new FileOutputStream(file)) {
                        // Reads in 51200-byte chunks and publishes progress as a percentage of the
                        // reported length: after 102400 of 409600 bytes it publishes "25".
                        byte data[] = new byte[51200];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));
                            output.write(data, 0, count);
                        }
                        output.flush();
                    } catch (IOException e) {
                        // A download cut short leaves no partial file, which a later tap would
                        // take for an already saved one.
                        file.delete();
                        throw e;
                    } finally {
                        connection.disconnect();
                    }
                    // Only saves are handed to the media scanner, which makes the new image
                    // visible to gallery apps; shared or set files are not scanned here.
                    if (action.equals("save")) {
                        MediaScannerConnection.scanFile(WallPaperDetailsActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                    return "1";
                } else {
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Progress arrives as the string built in doInBackground and is parsed back to an int
            // for the dialog.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // Both "1" and "2" mean a usable file exists on disk; "0" shows the try-again message
            // instead.
            if (result.equals("1") || result.equals("2")) {
                switch (action) {
                    case "save":
                        if (result.equals("2")) {
                            methods.showSnackBar(rootLayout, getResources().getString(R.string.wallpaper_already_saved));
                        } else {
                            // A fresh save reports the download through MyTask with the current
                            // page index, and MyTask then refreshes the counts. The "download"
                            // action keeps MyTask from also adding a view.
                            if (methods.isNetworkAvailable()) {
                                new MyTask("download").execute(Constant.URL_WALLPAPER_DOWNLOAD + Constant.arrayList.get(wallpaperPager.getCurrentItem()).getId(), String.valueOf(wallpaperPager.getCurrentItem()));
                            }
                            methods.showSnackBar(rootLayout, getResources().getString(R.string.wallpaper_saved));
                        }
                        break;
                    case "set":
                        // The file reaches SetWallpaperActivity through the static Constant.file
                        // and Constant.uri_setwall fields, not intent extras, so both must be set
                        // before the activity starts.
                        Constant.file = file;
                        Constant.uri_setwall = Uri.fromFile(file);
                        Intent intent = new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // The content URI's authority is the package name plus ".fileprovider",
                        // which must match a FileProvider declared for this app. The read-grant
                        // flag lets the receiving app open the file.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WallPaperDetailsActivity.this, getPackageName() + ".fileprovider", file));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_wall) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            } else {
                methods.showSnackBar(rootLayout, getResources().getString(R.string.please_try_again));
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Bottom-anchored dialog offering a rewarded video to unlock the action kept in whatToDo, or a
     * go-pro option. If no rewarded ad is loaded, tapping the watch-ad row requests one and
     * changes the label; the user must tap again once it has loaded.
     */
    public void showPremiumDialog() {
        premiumDialog = new Dialog(this, R.style.Theme_Dialog);
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        premiumDialog.setCancelable(true);
        premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        premiumDialog.setContentView(R.layout.premium_bottom_dialog);
        Window window = premiumDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wlp.gravity = Gravity.BOTTOM;
        // Clearing the dim flag keeps the wallpaper behind the dialog at full brightness.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        TextView textViewWatchAds = premiumDialog.findViewById(R.id.text_view_watch_ads);
        textViewWatchAds.setText("OR WATCH AD TO DOWNLOAD");
        RelativeLayout relativeLayoutWatchAds = premiumDialog.findViewById(R.id.relative_layout_watch_ads);
        relativeLayoutWatchAds.setVisibility(View.VISIBLE);
        relativeLayoutWatchAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    loadRewardedVideo();
                    textViewWatchAds.setText("SHOW LOADING.");
                }
            }
        });
        TextView textViewGoPro = premiumDialog.findViewById(R.id.text_view_go_pro);
        // Go pro closes the dialog and this activity, then writes "buynow" under the "buypro" key
        // in the "4kwallpapers" preferences. apply still stores it after finish, because finish
        // does not end the method.
        textViewGoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                premiumDialog.dismiss();
                finish();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("buypro", "buynow");
                editor.apply();
            }
        });

        // Returning true consumes every key event. Back dismisses the dialog, and all other keys
        // are swallowed while it is open.
        premiumDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    premiumDialog.dismiss();
                }
                return true;
            }
        });
        premiumDialog.show();
    }

    /**
     * Called at start on free status, after every close, and from the premium dialog when no ad is
     * ready.
     */
    private void loadRewardedVideo() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_rewardedvideo_id), new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * Requesting the next ad on close means isLoaded can be true again by the time the premium
     * dialog is next used.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideo();
    }

    /**
     * Runs the pending action for the starting index pos through showInter: "download" passes
     * "paid", while set and share pass "free", matching the button paths. whatToDo is not reset,
     * so a later reward repeats the last action.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (whatToDo.equals("download")) {
            try {
                methods.showInter(pos, "download", "paid");
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else if (whatToDo.equals("set")) {
            methods.showInter(pos, "set", "free");
        } else if (whatToDo.equals("share")) {
            methods.showInter(pos, "share", "free");
        }
        premiumDialog.dismiss();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Uses the same folder and file-name rule as SaveTask, but only checks whether the file
     * exists, on a background thread and with no network request. "2" lets set and share act at
     * once on the local file; "1" stores the action in whatToDo and opens the premium dialog.
     */
    public class Checkdownload extends AsyncTask<String, String, String> {
        String action;
        URL url;
        File file;

        Checkdownload(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Returns "1" when the file is not saved yet, "2" when it already exists, "0" on error
        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(params[0]);
                String filename = url.getPath();
                filename = filename.substring(filename.lastIndexOf('/') + 1);
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/MinimalWallpapers");
                folder.mkdirs();
                file = new File(folder, filename);
                if (!file.exists()) {
                    return "1";
                } else {
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("1") || result.equals("2")) {
                switch (action) {
                    case "save":
                        // An already saved file is only reported; the rewarded ad is needed only
                        // when nothing has been saved yet.
                        if (result.equals("2")) {
                            methods.showSnackBar(rootLayout, getResources().getString(R.string.wallpaper_already_saved));
                        } else {
                            whatToDo = "download";
                            showPremiumDialog();
                        }
                        break;
                    case "set":
                        if (result.equals("2")) {
                            Constant.file = file;
                            Constant.uri_setwall = Uri.fromFile(file);
                            Intent intent = new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class);
                            startActivity(intent);
                        } else {
                            whatToDo = "set";
                            showPremiumDialog();
                        }
                        break;
                    default:
                        if (result.equals("2")) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WallPaperDetailsActivity.this, getPackageName() + ".fileprovider", file));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_wall) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                        } else {
                            whatToDo = "share";
                            showPremiumDialog();
                        }
                        break;
                }
            } else {
                methods.showSnackBar(rootLayout, getResources().getString(R.string.please_try_again));
            }
        }
    }

    /**
     * Fetches one wallpaper's JSON and copies total downloads, resolution and size into its list
     * entry and database row. params[0] is the URL and params[1] the list index as a string;
     * doInBackground returns that index so onPostExecute knows which entry the data belongs to.
     */
    private class MyTask extends AsyncTask<String, String, String> {
        String action = "";
        String total_download = "";
        String resolution = "";
        String size = "";

        MyTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Whatever okhttpGET returns is passed straight to JSONObject; any failure while
            // parsing or reading the fields ends in the catch below.
            String details = JSONParser.okhttpGET(params[0]);
            try {
                JSONObject object = new JSONObject(details);
                JSONArray array = object.getJSONArray("HD_WALLPAPER");
                // If the array holds several objects, the last one's values win. A failed request
                // or a parse error returns null, and onPostExecute then changes nothing.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    total_download = obj.getString("total_download");
                    resolution = obj.getString("resolution");
                    size = obj.getString("size");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return params[1];
        }

        @Override
        protected void onPostExecute(String index) {
            super.onPostExecute(index);
            if (index == null) {
                return;
            }
            // tempPos is the index captured when the task started. The results land on that
            // wallpaper even if the user has swiped to another page since; the views, which show
            // the page in sight, are then left alone.
            int tempPos = Integer.parseInt(index);
            Constant.arrayList.get(tempPos).setTotalDownloads(total_download);
            if (tempPos == wallpaperPager.getCurrentItem()) {
                setTotalDownloads(total_download);
                downloadsText.setText(total_download);
                downloadCountView.setText(total_download);
            }
            if (!action.equals("download")) {
                // Any action other than "download" counts as a view, raising the cached total by
                // one, e.g. "41" to "42". A save therefore adds no second view for a page
                // loadViewed has already counted.
                int tempView = Integer.parseInt(Constant.arrayList.get(tempPos).getTotalViews());
                tempView++;
                Constant.arrayList.get(tempPos).setTotalViews("" + tempView);
            }
            if (tempPos == wallpaperPager.getCurrentItem()) {
                resolutionDetailText.setText(resolution);
                resolutionView.setText(resolution);
                sizeDetailText.setText(size);
            }
            Constant.arrayList.get(tempPos).setResolution(resolution);
            Constant.arrayList.get(tempPos).setSize(size);
            // The database row is written from the list entry after every field is set, so
            // downloads, views, resolution and size are stored together.
            dbHelper.updateView(Constant.arrayList.get(tempPos).getId(), Constant.arrayList.get(tempPos).getTotalViews(), Constant.arrayList.get(tempPos).getTotalDownloads(), Constant.arrayList.get(tempPos).getResolution(), Constant.arrayList.get(tempPos).getSize());
        }
    }

    /**
     * Starts a MyTask with an empty action, which counts a view, only when a network is available.
     * An index past the end of the list is caught and nothing starts.
     */
    private void loadViewed(int tempPos) {
        if (methods.isNetworkAvailable()) {
            try {
                MyTask loadViewedTask = new MyTask("");
                loadViewedTask.execute(Constant.URL_WALLPAPER + Constant.arrayList.get(tempPos).getId(), String.valueOf(tempPos));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the cached user rating is "0", the server is asked for this device's earlier rating;
     * otherwise the cached rating is shown with a thanks message. The bar starts at one star, and
     * submit refuses zero stars.
     */
    private void openRateDialog() {
        dialogRate = new Dialog(this);
        dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRate.setContentView(R.layout.layout_rating);
        ImageView close = dialogRate.findViewById(R.id.iv_rate_close);
        RatingBar ratingBar = dialogRate.findViewById(R.id.rating_add);
        ratingBar.setRating(1.0f);
        Button submit = dialogRate.findViewById(R.id.button_submit_rating);
        TextView tvMsg = dialogRate.findViewById(R.id.tv_rate_dialog);
        // ANDROID_ID is sent as device_id both when looking up and when submitting, so the server
        // can tie ratings to this device.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (Constant.arrayList.get(wallpaperPager.getCurrentItem()).getUserRating().equals("0")) {
            new GetRating(new GetRatingListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String message, float avg_rating) {
                    // A zero average or an unsuccessful reply is taken to mean the device has not
                    // rated yet, so the prompt is shown.
                    if (avg_rating != 0 && success.equals("true")) {
                        ratingBar.setRating(avg_rating);
                        tvMsg.setText(getString(R.string.thanks_for_rating));
                    } else {
                        tvMsg.setText(getString(R.string.rate_this_wall));
                    }
                }
            }).execute(Constant.URL_GET_WALL_RATING_1 + Constant.arrayList.get(wallpaperPager.getCurrentItem()).getId() + "&device_id=" + android_id);
        } else {
            tvMsg.setText(getString(R.string.thanks_for_rating));
            ratingBar.setRating(Float.parseFloat(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getUserRating()));
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRate.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ratingBar.getRating() != 0) {
                    if (methods.isNetworkAvailable()) {
                        String rating = String.valueOf(ratingBar.getRating());
                        loadRatingApi(rating);
                    } else {
                        methods.showSnackBar(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogRate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogRate.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogRate.show();
        dialogRate.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Holds the last rating submission started by loadRatingApi.
     */
    LoadRating loadRating;

    /**
     * Submits the rating with the wallpaper id, device id and value. On success the server's
     * message is shown; unless it contains "already", the list entry takes the new average, a
     * count one higher ("9" becomes "10") and the user's rating. Reopening the dialog then shows
     * that rating without a lookup.
     */
    private void loadRatingApi(String rating) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        loadRating = new LoadRating(new RatingListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String success, String message, float avg_rating) {
                if (success.equals("true")) {
                    methods.showSnackBar(rootLayout, message);
                    if (!message.contains("already")) {
                        Constant.arrayList.get(wallpaperPager.getCurrentItem()).setAverageRate(String.valueOf(avg_rating));
                        Constant.arrayList.get(wallpaperPager.getCurrentItem()).setTotalRate(String.valueOf(Integer.parseInt(Constant.arrayList.get(wallpaperPager.getCurrentItem()).getTotalRate()) + 1));
                        Constant.arrayList.get(wallpaperPager.getCurrentItem()).setUserRating(rating);
                        wallRatingBar.setRating(avg_rating);
                    }
                } else {
                    methods.showSnackBar(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                dialogRate.dismiss();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        loadRating.execute(Constant.URL_RATING_1 + Constant.arrayList.get(wallpaperPager.getCurrentItem()).getId() + "&device_id=" + android_id + "&rate=" + rating);
    }

    /**
     * Parses the count as a double and shows methods.format's text in both view labels. Unparsable
     * input is caught and leaves the labels unchanged.
     */
    private void setTotalView(String totalViews) {
        try {
            double count = Double.parseDouble(totalViews);
            viewsText.setText(methods.format(count));
            viewCountView.setText(methods.format(count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setTotalView for the two download labels; unparsable input leaves them unchanged.
     */
    private void setTotalDownloads(String totalDownloads) {
        try {
            double count = Double.parseDouble(totalDownloads);
            downloadsText.setText(methods.format(count));
            downloadCountView.setText(methods.format(count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
