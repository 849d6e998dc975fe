/*
 * A RecyclerView adapter that turns a list of string maps into search-history rows, showing the
 * "keywords", "date" and "type" values. The date and type lines are prefixed with an icon glyph,
 * drawn in a font loaded once per adapter, through a CustomTypefaceSpan on the first character.
 * Row clicks are forwarded to the listener set with OnRecordClickEvent, along with the row's
 * adapter position.
 */
package my.com.welnoria;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class SearchRecordAdapter extends RecyclerView.Adapter<SearchRecordAdapter.HistoryHolder>{

    Context context;
    private OnSearchRecordClick onSearchRecordClick;
    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    private ArrayList<HashMap<String,String>> historyList;
    private Typeface typeface;

    /**
     * May be set after construction; holders read the field at click time, so a late listener
     * still receives clicks.
     */
    void OnRecordClickEvent(OnSearchRecordClick onSearchRecordClick){
        this.onSearchRecordClick=onSearchRecordClick;
    }

    SearchRecordAdapter(Context cxt,ArrayList<HashMap<String, String>> listHistory){
        this.context=cxt;
        this.historyList=listHistory;
        typeface=FontManager.getTypeface(cxt, "fontawesome-webfont.ttf");
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.history_list_custom,parent,false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        HashMap<String,String> map=historyList.get(position);

        holder.textView_keyword.setText(map.get("keywords"));

        // The span covers index 0 to 1, so this assumes the fa_time string is a single-character
        // glyph. A missing "date" key is rendered as the text "null".
        Spannable ss = new SpannableString(context.getResources().getString(R.string.fa_time)+" "+map.get("date"));
        ss.setSpan(new CustomTypefaceSpan("", typeface), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textView_date.setText(ss);

        // Same scheme as the date line, with the fa_type glyph and the "type" value.
        Spannable ss1 = new SpannableString(context.getResources().getString(R.string.fa_type)+" "+map.get("type"));
        ss1.setSpan(new CustomTypefaceSpan("", typeface), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textView_type.setText(ss1);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView textView_keyword,textView_type,textView_date;

        HistoryHolder(View itemView) {
            super(itemView);

            textView_keyword=(TextView) itemView.findViewById(R.id.textView_keyword);
            textView_type=(TextView) itemView.findViewById(R.id.textView_type);
            textView_date=(TextView) itemView.findViewById(R.id.textView_search_date);

            itemView.setOnClickListener(this);
        }



        @Override
        public void onClick(View view) {
            // With no listener, the click is ignored. The position may be RecyclerView.NO_POSITION
            // (-1) if the row is clicked during a data change, and it is passed on unchanged.
            if(onSearchRecordClick!=null) onSearchRecordClick.OnRecordClickListener(itemView,getAdapterPosition());
        }
    }

    interface OnSearchRecordClick{
        void OnRecordClickListener(View view, int position);
    }

}
