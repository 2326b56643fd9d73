/*
 * Backs the grid of other themes: setThemes replaces its list and refreshes the grid, and getView
 * binds each ThemePojo's thumbnail, loaded with Picasso, and name into a recycled cell.
 */
package com.elbelix.studio;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elbelix.studio.extra.ThemeApiCall.ThemePojo;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends BaseAdapter
{
    private final List<ThemePojo> mItems = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final LinearLayout.LayoutParams imgParam;
    private final Activity mActivity;

    private static class Holder
    {
        private final ImageView image;
        private final TextView title;

        Holder(View layout)
        {
            image = layout.findViewById(R.id.image_theme_thumb);
            title = layout.findViewById(R.id.title_theme_name);
        }
    }

    public ThemeAdapter(Activity activity)
    {
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        // Thumbnails are a bit under a third of the screen width, with height 1.776 times that:
        // 1080 px gives 348 by 618. One params object is shared by every thumbnail.
        final int imgWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / 3.1f);
        final int imgHeight = (int) (imgWidth * 1.776f);
        imgParam = new LinearLayout.LayoutParams(imgWidth, imgHeight);
        imgParam.gravity = Gravity.CENTER_HORIZONTAL;
    }


    public void setThemes(List<ThemePojo> pItems)
    {
        // Copies the elements into its own list, so later changes to the caller's list don't reach
        // the grid until setThemes is called again.
        mItems.clear();
        mItems.addAll(pItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public ThemePojo getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        Holder holder;
        // A cell is inflated only when there is no view to reuse; its Holder goes in the tag and
        // the shared size is set once, so reused cells skip both the lookups and the params.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.grid_item_theme, parent, false);
            holder = new Holder(convertView);
            holder.image.setLayoutParams(imgParam);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        ThemePojo pojo = getItem(position);
        Picasso.with(mActivity).load(pojo.thumb).into(holder.image);
        holder.title.setText(pojo.name);
        return convertView;
    }

}
