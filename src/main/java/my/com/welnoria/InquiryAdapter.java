/*
 * Binds a list of inquiry maps to rows of the inquiry_list_custom layout. Each InquiryHolder looks
 * up its views once and gives the three icon TextViews the icon font loaded by the constructor.
 * onBindViewHolder then fills subject, name, company, email with contact, and date from the map at
 * that position. The list is held by reference, so the caller refills it and calls
 * notifyDataSetChanged to update the rows.
 */
package my.com.welnoria;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class InquiryAdapter extends RecyclerView.Adapter<InquiryAdapter.InquiryHolder> {

    Context context;
    private Typeface typeface;
    private ArrayList<HashMap<String, String>> inquiryList;

    InquiryAdapter(Context context, ArrayList<HashMap<String,String>> list) {
        this.context = context;
        this.inquiryList = list;

        // Loaded once and read by every holder, since InquiryHolder is an inner class.
        typeface = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
    }

    @Override
    public InquiryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.inquiry_list_custom,parent, false);
        return new  InquiryHolder(v);
    }

    @Override
    public void onBindViewHolder(InquiryHolder holder, int position) {
        HashMap<String, String> each_object = inquiryList.get(position);

        holder.textView_subject.setText(each_object.get("subject"));
        holder.textView_name.setText(each_object.get("name"));

        // Every map needs a non-null company value; a missing key makes isEmpty throw
        // NullPointerException.
        if (each_object.get("company").isEmpty()) {
            holder.layout_company.setVisibility(View.GONE);

        } else {
            // Recycled holders may have the company row hidden
            holder.layout_company.setVisibility(View.VISIBLE);
            holder.textView_company_name.setText(each_object.get("company"));
        }

        // With email x and contact y the row reads x (y).
        holder.textView_email.setText(each_object.get("email")+" ("+each_object.get("contact")+")");
        holder.textView_date.setText(each_object.get("date"));
    }

    @Override
    public int getItemCount() {
        // Reflects the caller's list as it is now, including clears done before a refetch.
        return inquiryList.size();
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the row's views so binding does not search the layout again.
     */
    class InquiryHolder extends RecyclerView.ViewHolder {
        TextView textView_subject, textView_name, textView_company_name, textView_email, textView_date;
        TextView textIcon_name, textIcon_company, textIcon_email; RelativeLayout layout_company;

        InquiryHolder(View itemView) {
            super(itemView);

            layout_company = (RelativeLayout) itemView.findViewById(R.id.layout_company);

            textIcon_name = (TextView) itemView.findViewById(R.id.textView_icon_name);
            textIcon_company = (TextView) itemView.findViewById(R.id.textView_icon_company);
            textIcon_email = (TextView) itemView.findViewById(R.id.textView_icon_email);

            textView_subject = (TextView) itemView.findViewById(R.id.textView_subject);
            textView_name = (TextView) itemView.findViewById(R.id.textView_name);
            textView_company_name = (TextView) itemView.findViewById(R.id.textView_company_name);
            textView_email = (TextView) itemView.findViewById(R.id.textView_email);
            textView_date = (TextView) itemView.findViewById(R.id.textView_date);

            textIcon_name.setTypeface(typeface);
            textIcon_company.setTypeface(typeface);
            textIcon_email.setTypeface(typeface);
        }
    }

}
