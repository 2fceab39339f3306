/*
 * Shows two parallel string arrays as label and value rows, where row i shows leftColumn[i] beside
 * rightColumn[i]. The row count comes from leftColumn alone, so rightColumn must be at least as
 * long or the later rows throw ArrayIndexOutOfBoundsException. Row views are reused through a VH
 * holder kept in the view's tag.
 */
package genel.tarti.tanita.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import genel.tarti.tanita.R;

public class ALVProfile extends BaseAdapter {

    private LayoutInflater inflater;

    private String[] leftColumn;
    private String[] rightColumn;

    public ALVProfile(Context context, String[] leftColumn, String[] rightColumn) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
    }

    @Override
    public int getCount() {
        // Extra entries in a longer rightColumn are never shown.
        return leftColumn.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the value column, not the label, for the row.
        return rightColumn[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        VH vh;

        // Inflates and caches the two TextViews only when no view is given to recycle.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_view_profile, viewGroup, false);

            vh = new VH();
            vh.tvLeft = view.findViewById(R.id.tv_item_list_view_profile_left);
            vh.tvRight = view.findViewById(R.id.tv_item_list_view_profile_right);

            view.setTag(vh);
        }
        else
            vh = (VH) view.getTag();

        vh.tvLeft.setText(leftColumn[i]);
        vh.tvRight.setText(rightColumn[i]);

        return view;
    }

    private class VH {
        TextView
                tvLeft,
                tvRight;
    }
}
