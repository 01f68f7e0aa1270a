/*
 * Binds a list of tag strings to a RecyclerView, one layout_tag view per string with the text in
 * tv_tag. The adapter reads the list it was given on every bind and count, so later changes by the
 * caller show only after a notify call.
 */
package com.miteto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miteto.animewallpaper4k.R;

import java.util.ArrayList;

/**
 * One chip for each tag of the wallpaper shown.
 */
public class AdapterTags extends RecyclerView.Adapter<AdapterTags.TagHolder> {

    private final ArrayList<String> tags;

    public AdapterTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TagHolder(View view) {
            super(view);
            // The TextView is looked up once per holder rather than on every bind.
            textView = view.findViewById(R.id.tv_tag);
        }
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        holder.textView.setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
