/*
 * Shows a three-column grid of wallpaper thumbnails from the server's search for
 * Constant.search_item. onCreate sets up the toolbar, grid and tap handling, then starts
 * LoadWallpapers, which downloads and parses the reply off the main thread and appends the items
 * to arrayList in onPostExecute. The adapter reads arrayList for its count and thumbnails. A tap
 * publishes that same list through Constant.arrayList before opening WallPaperDetailsActivity at
 * the tapped index.
 */
package com.miteto.animewallpaper4k;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miteto.items.ItemWallpaperOld;
import com.miteto.utils.Constant;
import com.miteto.utils.JSONParser;
import com.miteto.utils.RecyclerItemClickListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the wallpapers whose tags hold Constant.search_item, or all of them when it is empty.
 */
public class SearchWallActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Backs both the grid and the details screen, and is changed only on the main thread, in
     * onPostExecute.
     */
    ArrayList<ItemWallpaperOld> arrayList = new ArrayList<>();
    AdapterWallpaper adapter = new AdapterWallpaper();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapping must happen here, before any view is inflated, for ViewPump to take part in
        // this activity's inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_wall);
        Toolbar toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(Constant.search_item.isEmpty() ? getString(R.string.app_name) : Constant.search_item);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.rv_search);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The details screen pages through this list.
                Constant.arrayList = arrayList;
                Intent intent = new Intent(SearchWallActivity.this, WallPaperDetailsActivity.class);
                // pos is an index into Constant.arrayList, which holds the same items in the same
                // order as the grid.
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        }));
        // Uri.encode escapes the term for the query string, so "cat girl" is sent as
        // tag=cat%20girl.
        new LoadWallpapers().execute(Constant.URL_SEARCH + Uri.encode(Constant.search_item));
    }

    private class LoadWallpapers extends AsyncTask<String, String, ArrayList<ItemWallpaperOld>> {

        @Override
        protected ArrayList<ItemWallpaperOld> doInBackground(String... params) {
            // This list is returned even when the request fails, and onPostExecute then adds
            // nothing.
            ArrayList<ItemWallpaperOld> list = new ArrayList<>();
            try {
                // JSONParser.okhttpGET gives "" on failure, which JSONObject rejects, so a failed
                // request ends in the catch with an empty list.
                JSONArray array = new JSONObject(JSONParser.okhttpGET(params[0])).getJSONArray("HD_WALLPAPER");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // getString throws on a missing key, so one bad entry stops the loop and only
                    // the entries before it are kept.
                    ItemWallpaperOld item = new ItemWallpaperOld(obj.getString("id"), obj.getString("cid"), obj.getString("category_name"),
                            obj.getString("image"), obj.getString("image_thumb"), obj.getString("image_thumb2"), obj.getString("total_views"),
                            obj.getString("total_rate"), obj.getString("rate_avg"), obj.getString("total_download"), obj.getString("tags"),
                            obj.getString("type"));
                    item.setFeatured(obj.getString("featured"));
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemWallpaperOld> list) {
            // This appends rather than replaces, so the items from each finished load add up.
            arrayList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private class AdapterWallpaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wallpaper_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and the
            // views are found at bind time instead.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = holder.itemView.findViewById(R.id.iv_wallpaper);
            // Glide ties the load to this activity's lifecycle and drops any older request on a
            // recycled ImageView.
            Glide.with(SearchWallActivity.this).load(arrayList.get(position).getImageThumb()).into(imageView);
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }
}
