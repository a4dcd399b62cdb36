/*
 * Shows a list of DrawerListItem rows, each a name and an icon, in a RecyclerView and passes row
 * taps to an optional listener. onCreateViewHolder inflates recyle_row into a MyViewHolder that
 * handles its own row's clicks, and onBindViewHolder copies the item at a position into that
 * holder. The constructor's list is kept by reference, so counts and binding follow whatever it
 * holds when asked.
 */
package com.weldetec.deals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>
{

    Context context;
    /* holds our rows data */
    List<DrawerListItem> dataList = new ArrayList<>();

    private LayoutInflater inflater;
    private ClickListener clickListener;

    public RecyclerViewAdapter(Context context, List<DrawerListItem> dataList)
    {
        // Built once here and reused for every row that onCreateViewHolder inflates.
        inflater = LayoutInflater.from(context);
        // Replaces the empty list from the field initializer; no copy is made.
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false takes layout params from parent without attaching the row, because
        // RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.recyle_row, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        // Get current position of item in RecyclerView to bind data and assign values from list
        DrawerListItem currentItem = dataList.get(position);
        // Bind data to the row views to be displayed
        holder.txtName.setText(currentItem.name);
        holder.imgIcon.setImageResource(currentItem.iconId);
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /*  ==============    view holder for a single row  =============
    OnClickListener:- forwards item clicks to the adapter's ClickListener
    */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView txtName;
        ImageView imgIcon;


        RelativeLayout r_add_catlog, r_add_local_bussines;
        TextView txt_add_catlog, txt_add_local_bussiness;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            // The holder handles clicks for the whole row, so a tap anywhere on it reaches
            // onClick.
            itemView.setOnClickListener(this);
            txtName = (TextView) itemView.findViewById(R.id.txtDrawerName);
            imgIcon = (ImageView) itemView.findViewById(R.id.drawerIcon);
        }

        @Override
        public void onClick(View v)
        {
            // Taps are ignored while no listener is set; the field is read at tap time, so a
            // listener set later also applies to rows already created.
            if (clickListener != null)
            {
                clickListener.itemClicked(v, getPosition());
            }
        }
    }

    // ================= Parent class interface ===================
    public interface ClickListener
    {
        public void itemClicked(View view, int position);
    }
}
