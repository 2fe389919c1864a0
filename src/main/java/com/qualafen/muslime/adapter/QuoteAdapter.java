/*
 * Lists quote strings and reports the tapped string to an OnQuoteClickListener. Each holder keeps
 * the listener that was set when it was created, so setOnQuoteClickListener has to be called
 * before RecyclerView creates its holders for taps to reach that listener. setQuotes replaces the
 * list with a copy and rebinds every row.
 */
package com.qualafen.muslime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualafen.muslime.free.R;

import java.util.ArrayList;
import java.util.List;

public class QuoteAdapter extends RecyclerView.Adapter {

    private List<String> quotes;
    Context context;
    private OnQuoteClickListener listener;

    public QuoteAdapter(Context context, List<String> quotes) {
        this.context = context;
        this.quotes = quotes;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuoteHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindQuote((QuoteViewHolder) holder, position);
    }

    public QuoteViewHolder createQuoteHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_quote, parent, false);
        // The listener is passed by value; a later setOnQuoteClickListener call does not change
        // holders that already exist.
        return new QuoteViewHolder(view, listener);

    }

    public void setOnQuoteClickListener(OnQuoteClickListener listener){
        this.listener = listener;
    }

    public void bindQuote(QuoteViewHolder holder, int position) {
        String title = quotes.get(position);
        holder.textView.setText(title);
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the rows; every
     * row is then rebound.
     */
    public void setQuotes(List<String> quotes) {
        this.quotes = new ArrayList<>();
        this.quotes.addAll(quotes);
        notifyDataSetChanged();
    }

    public class QuoteViewHolder extends RecyclerView.ViewHolder {


        public TextView textView;

        public QuoteViewHolder(View itemView, final OnQuoteClickListener listener) {
            super(itemView);
                textView = itemView.findViewById(R.id.quote_type_text_view);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // Looks up the string at the row's layout position when tapped, read
                            // from the adapter's current list.
                            int position = getLayoutPosition();
                            String type = quotes.get(position);
                            // The listener receives the quote text itself rather than its
                            // position.
                            listener.onQuoteClick(type);
                    }
                });
            }
        }
    /**
     * Callback for a tapped row, given the row's string.
     */
    public interface  OnQuoteClickListener{
        void onQuoteClick(String quote);
    }
    }
