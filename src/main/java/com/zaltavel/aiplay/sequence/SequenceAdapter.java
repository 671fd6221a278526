/*
 * RecyclerView adapter that shows each SequenceInfo as a row with a thumbnail, a music title, a
 * play time and a score. Rows are inflated from item_content, ViewHolder looks up their views
 * once, and onBindViewHolder fills them from the list the caller passed in.
 */
package com.zaltavel.aiplay.sequence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltavel.aiplay.ATZConfig;
import com.zaltavel.aiplay.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class SequenceAdapter  extends RecyclerView.Adapter<SequenceAdapter.ViewHolder> {

    private List<SequenceInfo>  sequenceInfoList;
    private Context context;
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public SequenceAdapter(Context context, List<SequenceInfo> sequenceInfoList)
    {
        // The list is kept by reference, so the caller's changes show after a notify call, and
        // getItemCount reads its current size.
        this.sequenceInfoList = sequenceInfoList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position)
    {
        final SequenceInfo sequenceInfo = sequenceInfoList.get(position);

        // picURL is a path added to the configured image base URL, not a full URL.
        String pic_url = ATZConfig.url_get_image + sequenceInfo.getPicURL();

        // Picasso loads the image asynchronously and scales it to 108 by 108 pixels before setting
        // it.
        Picasso.get().load(pic_url).resize(108, 108).into(holder.bookImage);
        holder.musiceTitle.setText(sequenceInfo.getMusicTitle());
        holder.playTime.setText(sequenceInfo.getPlayTime());
        // Two fixed decimals: a score of 7.5 shows as 7.50 and 3 shows as 3.00.
        DecimalFormat df = new DecimalFormat("0.00");
        String strScore = df.format(sequenceInfo.getScore());
        holder.score.setText(strScore);

        // The click listener is attached only if one was set before this row was bound; rows bound
        // earlier get it at their next bind.
        if(itemClickListener != null)
        {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position this row had when it was bound.
                    itemClickListener.OnItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return sequenceInfoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView bookImage;
        TextView musiceTitle;
        TextView playTime;
        TextView score;
        LinearLayout itemLayout;

        public ViewHolder( View view)
        {
            super(view);
            bookImage = view.findViewById(R.id.book_image);
            musiceTitle = view.findViewById(R.id.musicTitle);
            playTime = view.findViewById(R.id.playTime);
            score = view.findViewById(R.id.score);
            itemLayout = view.findViewById(R.id.item_layout);
        }
    }

    public interface OnItemClickListener {
        public void OnItemClick(View view, int position);
    }


}
