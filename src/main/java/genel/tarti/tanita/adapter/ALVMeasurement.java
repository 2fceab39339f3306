/*
 * Fills a list with one row per MMeasurement, showing its date, weight and fat rate. The date goes
 * through F.convertDate and is then shortened to minutes by removeMillis. If either step throws
 * ParseException, the row shows the date string exactly as stored. Rows are inflated once and
 * reused through a VH holder kept in the view's tag.
 */
package genel.tarti.tanita.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import genel.tarti.tanita.R;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MMeasurement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ALVMeasurement extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<MMeasurement> list;

    /**
     * The list is kept by reference, so rows reflect its current contents each time they are
     * built.
     */
    public ALVMeasurement(Context context, ArrayList<MMeasurement> list) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so it is not tied to a particular measurement.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        VH vh;

        // This branch runs only when there is no recycled view. Later calls read the cached VH
        // from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_view_measurement, viewGroup, false);

            vh = new VH();
            vh.tvDate = view.findViewById(R.id.tv_item_list_view_measurement_date);
            vh.tvWeight = view.findViewById(R.id.tv_item_list_view_measurement_weight);
            vh.tvFatRate = view.findViewById(R.id.tv_item_list_view_measurement_fat_rate);

            view.setTag(vh);
        }
        else
            vh = (VH) view.getTag();

        String createdDateFormatted;
        try {
            createdDateFormatted = F.convertDate(list.get(i).date, "tr", true);
            // The converted text must start with "dd-MM-yyyy HH:mm:ss", or removeMillis throws and
            // this row shows the date as the service gave it.
            createdDateFormatted = removeMillis(createdDateFormatted);
            vh.tvDate.setText(createdDateFormatted);
        }
        catch (ParseException e) {
            e.printStackTrace();
            vh.tvDate.setText(list.get(i).date);
        }

        // Both values are shown as String.valueOf gives them, with no rounding or unit added.
        vh.tvWeight.setText(String.valueOf(list.get(i).weight));
        vh.tvFatRate.setText(String.valueOf(list.get(i).fatRate));

        return view;
    }

    /**
     * DateFormat.parse reads from the start and ignores text after the seconds, so a trailing
     * fraction is dropped. The seconds themselves are dropped by the second pattern, leaving
     * "dd-MM-yyyy HH:mm".
     */
    private String removeMillis(String dateTime) throws ParseException {
        Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", new Locale("tr")).parse(dateTime);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", new Locale("tr")).format(date);
    }

    private class VH {
        TextView
                tvDate,
                tvWeight,
                tvFatRate;
    }
}
