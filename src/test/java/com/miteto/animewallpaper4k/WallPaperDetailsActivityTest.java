/*
 * Exercises the wallpaper details screen against a local WallpaperServer on port 8766. It covers
 * view counting, tags, favourites, saving, a cut-off download, sharing, setting as wallpaper,
 * rating, the premium gate with its rewarded ad, purchased status and ad cadence. setUp grants
 * storage permission, fixes the device id, clears the shared search term and opens the favourites
 * database; tearDown stops the server. Much of the screen's work finishes in the background, so
 * checks poll with waitFor instead of asserting at once. State is shared through
 * Constant.arrayList, the "4kwallpapers" preferences, the saved-images folder and the favourite
 * table.
 */
package com.miteto.animewallpaper4k;

import static com.miteto.TestSupport.openDetails;
import static com.miteto.TestSupport.saveServerImage;
import static com.miteto.TestSupport.savedFolder;
import static com.miteto.TestSupport.snackbar;
import static com.miteto.TestSupport.tap;
import static com.miteto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.miteto.items.ItemWallpaperOld;
import com.miteto.server.WallpaperServer;
import com.miteto.utils.Constant;
import com.miteto.utils.DBHelper;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallPaperDetailsActivityTest {

    WallpaperServer server;
    Application app;
    File folder;
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        server = new WallpaperServer(8766);
        Constant.search_item = "";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device id "device-a" is what the rating test later sends straight to the server to
        // fake an earlier vote from this same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        // The folder that saved wallpapers are written to; download and share checks look for
        // files here by name.
        folder = savedFolder();
        db = new DBHelper(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String text(WallPaperDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads total_views for one wallpaper id from the favourite table and returns null when there
     * is no row. The try-with-resources block closes the cursor on both paths.
     */
    String storedViews(String id) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT total_views FROM favourite WHERE id = ?", new String[]{id})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Polls with peek, which leaves the intent queued, then takes it with get, so the returned
     * intent is consumed once.
     */
    Intent nextStarted(WallPaperDetailsActivity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Dialogs can open after background work, so this waits until the newest dialog both exists
     * and is showing.
     */
    Dialog shownDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void browsePagesAskTheServerCountViewsAndStoreTheCounters() {
        // Opening page 0 makes the server count a view; the model's total views becomes "121" once
        // the reply arrives.
        WallPaperDetailsActivity activity = openDetails(0);
        waitFor(() -> "121".equals(Constant.arrayList.get(0).getTotalViews()));
        assertEquals("180x320", text(activity, R.id.tv_details_resolution));
        assertEquals("2 KB", text(activity, R.id.tv_details_size));
        assertEquals("950", text(activity, R.id.txt_download_count));
        assertEquals(View.GONE, activity.findViewById(R.id.premiumTag).getVisibility());
        // Liking page 0 stores its row, so its view counter can be read back from the database at
        // the end.
        activity.findViewById(R.id.button_wall_fav).performClick();

        ViewPager pager = activity.findViewById(R.id.vp_wall_details);
        pager.setCurrentItem(1);
        waitFor(() -> "1501".equals(Constant.arrayList.get(1).getTotalViews()));
        assertEquals("City", text(activity, R.id.category_name));
        // 1501 views are shown in compact form: 1501 / 1000 gives "1.5K".
        assertEquals("1.5K", text(activity, R.id.tv_wall_details_views));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premiumTag).getVisibility());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_tags)).getAdapter().getItemCount());

        // Going back to page 0 counts another view ("122"), and because wallpaper 1 is a
        // favourite, its stored counter follows.
        pager.setCurrentItem(0);
        waitFor(() -> "122".equals(Constant.arrayList.get(0).getTotalViews()));
        assertEquals("122", storedViews("1"));
    }

    @Test
    public void tagOpensTheListOfThatTag() {
        WallPaperDetailsActivity activity = openDetails(0);
        activity.findViewById(R.id.open_details).performClick();
        // Taps the tag at index 2, which sets the shared search term before the search screen is
        // started.
        tap(activity.findViewById(R.id.rv_tags), 2);
        assertEquals("nature", Constant.search_item);
        // Builds the search screen from the intent the details screen started, so it runs with the
        // tag that was set.
        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class, nextStarted(activity)).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_search);
        // Exactly two wallpapers carry the "nature" tag.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("nature", search.getSupportActionBar().getTitle());
    }

    @Test
    public void likeButtonFollowsThePageAndKeepsFavourites() {
        WallPaperDetailsActivity activity = openDetails(0);
        View like = activity.findViewById(R.id.button_wall_fav);
        // The button toggles: the first click adds a favourite and the second removes it.
        like.performClick();
        assertTrue(db.isFav("1"));
        like.performClick();
        assertFalse(db.isFav("1"));
        // A third click adds "1" again before the swipe, and the click after the swipe acts on the
        // page now shown. Both end up as favourites.
        like.performClick();
        ((ViewPager) activity.findViewById(R.id.vp_wall_details)).setCurrentItem(1);
        like.performClick();
        assertTrue(db.isFav("2"));
        assertTrue(db.isFav("1"));
    }

    @Test
    public void saveDownloadsOnceAndCountsTheDownload() {
        WallPaperDetailsActivity activity = openDetails(0);
        // The first save downloads the file and then reports the download, raising the count from
        // 950 to 951.
        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> "Wallpaper saved".equals(snackbar(activity)));
        assertEquals(new File("stubs/server/data/sky.jpg").length(), new File(folder, "sky.jpg").length());
        waitFor(() -> "951".equals(Constant.arrayList.get(0).getTotalDownloads()));

        // The second save path finds the file already present, so nothing is fetched again and the
        // count stays at 951.
        activity.findViewById(R.id.btn_download).performClick();
        waitFor(() -> "Wallpaper already saved".equals(snackbar(activity)));
        assertEquals("951", Constant.arrayList.get(0).getTotalDownloads());
    }

    @Test
    public void aDownloadCutShortLeavesNoFileBehind() throws Exception {
        // A loopback server on a free port that promises 50000 bytes, sends only 100, then waits
        // 300 ms. setSoLinger(true, 0) makes the close reset the connection instead of ending it
        // cleanly. The loop serves each connection until the socket is closed, and errors are
        // swallowed because closing the socket makes accept throw.
        ServerSocket broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!broken.isClosed()) {
                try (Socket socket = broken.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 50000\r\n\r\n".getBytes());
                    socket.getOutputStream().write(new byte[100]);
                    Thread.sleep(300);
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                }
            }
        }).start();
        WallPaperDetailsActivity activity = openDetails(0);
        String url = "http://localhost:" + broken.getLocalPort() + "/images/sky.jpg";
        // Replaces item 0 with the same wallpaper but with every image URL pointing at the broken
        // server.
        Constant.arrayList.set(0, new ItemWallpaperOld("1", "1", "Nature", url, url, url, "120", "0", "0", "950", "sky", "portrait"));
        activity.findViewById(R.id.ll_download).performClick();
        waitFor(() -> "Please try again".equals(snackbar(activity)));
        broken.close();
        // After the failure message, no partial file may remain under the wallpaper's name.
        assertFalse(new File(folder, "sky.jpg").exists());
    }

    @Test
    public void shareHandsTheSavedFileToAChooser() throws Exception {
        WallPaperDetailsActivity activity = openDetails(0);
        // Sharing saves the image first and then hands a content URI to a chooser with read
        // permission granted.
        activity.findViewById(R.id.ll_share).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            // Reading through the content resolver yields as many bytes as the saved file, which
            // shows that the URI maps to that file.
            assertEquals(new File(folder, "sky.jpg").length(), in.readAllBytes().length);
        }
    }

    @Test
    public void setAsWallpaperAsksForStorageThenSetsTheDownloadedImage() {
        // With storage denied, the first click only requests the permission. Anything it queued is
        // then cleared so nextStarted sees only the second click's start.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallPaperDetailsActivity activity = openDetails(0);
        activity.findViewById(R.id.ll_setas).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ll_setas).performClick();
        Intent next = nextStarted(activity);
        assertEquals(SetWallpaperActivity.class.getName(), next.getComponent().getClassName());
        SetWallpaperActivity set = Robolectric.buildActivity(SetWallpaperActivity.class, next).setup().get();
        set.findViewById(R.id.button_set_wallpaper).performClick();
        // 180 is the width of the sky image, matching the "180x320" resolution shown on the page.
        assertEquals(180, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void rateSendsTheRatingAndShowsTheNewAverage() {
        WallPaperDetailsActivity activity = openDetails(0);
        activity.findViewById(R.id.ll_rate).performClick();
        // The dialog first asks the server for this device's earlier rating; with none found it
        // shows "Rate this wallpaper".
        Dialog dialog = shownDialog();
        TextView message = dialog.findViewById(R.id.tv_rate_dialog);
        waitFor(() -> "Rate this wallpaper".equals(message.getText().toString()));
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(4);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> "Thanks for rating".equals(snackbar(activity)));
        // After one vote of 4, the page's bar shows an average of 4 and the total count of ratings
        // is "1".
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.rating_wall_details)).getRating(), 0);
        assertEquals("1", Constant.arrayList.get(0).getTotalRate());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void earlierRatingIsFetchedAndARepeatVoteIsRefused() throws Exception {
        // Records a vote of 3 for wallpaper 1 from device-a directly on the server, before the
        // screen opens.
        try (InputStream in = new URL(Constant.URL_RATING_1 + "1&device_id=device-a&rate=3.0").openStream()) {
            in.readAllBytes();
        }
        WallPaperDetailsActivity activity = openDetails(0);
        activity.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = shownDialog();
        TextView message = dialog.findViewById(R.id.tv_rate_dialog);
        // Finding the earlier vote, the dialog thanks the user and presets its bar to 3.
        waitFor(() -> "Thanks for rating".equals(message.getText().toString()));
        assertEquals(3f, ((RatingBar) dialog.findViewById(R.id.rating_add)).getRating(), 0);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> "You have already rated this wallpaper".equals(snackbar(activity)));
        assertEquals("1", Constant.arrayList.get(0).getTotalRate());
        // The repeat is refused without changing the model: the count stays "1" and the user
        // rating stays "0".
        assertEquals("0", Constant.arrayList.get(0).getUserRating());
    }

    @Test
    public void zeroRatingNoNetworkAndServerFailureEachSaySo() {
        WallPaperDetailsActivity activity = openDetails(0);
        activity.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = shownDialog();
        RatingBar bar = dialog.findViewById(R.id.rating_add);
        View submit = dialog.findViewById(R.id.button_submit_rating);
        // A zero rating is rejected with a toast before any network work.
        bar.setRating(0);
        submit.performClick();
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());

        bar.setRating(2);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline. The original info is
        // kept so it can be restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit.performClick();
        waitFor(() -> "Internet not connected".equals(snackbar(activity)));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the server stopped, the request fails. Across all three attempts the total count of
        // ratings stays "0".
        server.stop();
        submit.performClick();
        waitFor(() -> "Could not reach the server".equals(snackbar(activity)));
        assertEquals("0", Constant.arrayList.get(0).getTotalRate());
    }

    @Test
    public void featuredWallpaperAsksForAnAdThenSaves() {
        // Page 1 is the premium wallpaper (its premium tag was visible in the first test), so
        // saving hits the gate.
        WallPaperDetailsActivity activity = openDetails(1);
        activity.findViewById(R.id.btn_download).performClick();
        Dialog premium = shownDialog();
        assertFalse(new File(folder, "night.jpg").exists());
        // Here the rewarded ad's show() calls the listener synchronously through to onRewarded and
        // onRewardedVideoAdClosed. That is what leads to the save and closes the dialog.
        premium.findViewById(R.id.relative_layout_watch_ads).performClick();
        waitFor(() -> "Wallpaper saved".equals(snackbar(activity)));
        assertTrue(new File(folder, "night.jpg").exists());
        assertFalse(premium.isShowing());
    }

    @Test
    public void goProClosesTheScreenAndLeavesTheFlag() {
        WallPaperDetailsActivity activity = openDetails(1);
        // On a premium wallpaper, choosing go pro closes the screen and leaves "buynow" under
        // "buypro".
        activity.findViewById(R.id.btn_set).performClick();
        shownDialog().findViewById(R.id.text_view_go_pro).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("buynow", app.getSharedPreferences("4kwallpapers", Context.MODE_PRIVATE).getString("buypro", null));
    }

    @Test
    public void featuredWallpaperAlreadySavedNeedsNoAd() throws Exception {
        // With the file already saved, setting the wallpaper skips the gate, so premiumDialog is
        // never created.
        saveServerImage("night.jpg");
        WallPaperDetailsActivity activity = openDetails(1);
        activity.findViewById(R.id.btn_set).performClick();
        assertEquals(SetWallpaperActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertNull(activity.premiumDialog);
    }

    @Test
    public void purchasedSkipsAdsAndTheGate() {
        // commit writes before the screen opens, so the purchased status is read on creation.
        // There is then no banner and no gate.
        app.getSharedPreferences("4kwallpapers", Context.MODE_PRIVATE).edit().putString("status", "purchased").commit();
        WallPaperDetailsActivity activity = openDetails(1);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_ad_main)).getChildCount());
        activity.findViewById(R.id.btn_download).performClick();
        waitFor(() -> "Wallpaper saved".equals(snackbar(activity)));
        assertNull(activity.premiumDialog);
    }

    @Test
    public void freeUserSeesABannerAndInterstitialsAtTheirCadence() {
        WallPaperDetailsActivity activity = openDetails(0);
        assertTrue(((LinearLayout) activity.findViewById(R.id.ll_ad_main)).getChildAt(0) instanceof AdView);
        View save = activity.findViewById(R.id.fab_save);
        // Tracks the interstitial across three saves: it is replaced on the first and third clicks
        // and kept on the second.
        InterstitialAd first = activity.interstitialAd;
        save.performClick();
        InterstitialAd second = activity.interstitialAd;
        assertNotSame(first, second);
        save.performClick();
        assertSame(second, activity.interstitialAd);
        save.performClick();
        assertNotSame(second, activity.interstitialAd);
        waitFor(() -> "Wallpaper already saved".equals(snackbar(activity)));
    }
}
