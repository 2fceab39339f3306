/*
 * Fills a list with one row per MClient, showing the full name, an age worked out from the birth
 * date, and a one-letter gender mark. Each row view is inflated once, and its TextViews are kept
 * in a VH holder stored in the view's tag, so a recycled row only gets new text. The adapter keeps
 * the list reference it was given, so it reads the caller's list each time it builds a row.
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
import genel.tarti.tanita.model.MClient;

import java.text.ParseException;
import java.util.ArrayList;

public class ALVClient extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<MClient> list;

    /**
     * The context is used only to get the inflater. The list is not copied, so later changes the
     * caller makes to it show up when rows are rebuilt.
     */
    public ALVClient(Context context, ArrayList<MClient> list) {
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
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // client.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        VH vh;

        // A null view means there is no row to recycle. Any view passed in is assumed to come from
        // this adapter, because its tag is cast to VH.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_view_client, viewGroup, false);

            vh = new VH();
            vh.tvName = view.findViewById(R.id.tv_item_list_view_client_name);
            vh.tvAge = view.findViewById(R.id.tv_item_list_view_client_age);
            vh.tvGender = view.findViewById(R.id.tv_item_list_view_client_gender);

            view.setTag(vh);
        }
        else
            vh = (VH) view.getTag();

        // Ad - Soyad
        String nameSurname = list.get(i).name + " " + list.get(i).surname;
        vh.tvName.setText(nameSurname);

        // Yas
        int age = 0;
        try {
            age = F.calculateAge(list.get(i).birthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The number is turned into text because setText(int) would treat it as a string resource
        // id.
        vh.tvAge.setText(String.valueOf(age));

        // Cinsiyet: 1 -> E (erkek), diger -> K (kadin)
        String gender = list.get(i).gender == 1 ? "E" : "K";
        vh.tvGender.setText(gender);

        return view;
    }

    private class VH {
        TextView
                tvName,
                tvAge,
                tvGender;
    }
}
