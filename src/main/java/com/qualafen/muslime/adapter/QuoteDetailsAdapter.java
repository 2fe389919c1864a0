/*
 * Shows Quote objects, one row per quote, with its sentence and a chapter and verse line. Holder
 * creation and binding go through createQuoteHolder and bindQuote; setQuotes swaps in a copy of
 * the given list and rebinds every row. Rows have no click handling.
 */
package com.qualafen.muslime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.Quote;

import java.util.ArrayList;
import java.util.List;

public class QuoteDetailsAdapter extends RecyclerView.Adapter {

    private List<Quote> quotes;
    private Context context;

    public QuoteDetailsAdapter(List<Quote> quotes) {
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
        bindQuote((QuoteDetailsViewHolder) holder, position);
    }

    public QuoteDetailsViewHolder createQuoteHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_quote_details, parent, false);
        return new QuoteDetailsViewHolder(view);

    }

    /**
     * Runs for new and recycled holders alike, setting both text views each time.
     */
    public void bindQuote(QuoteDetailsViewHolder holder, int position) {
        Quote quote = quotes.get(position);
        holder.sentenceView.setText(quote.getSentence());
        // A quote with chapter 2 and verse 255 is shown as "Chapter 2 | Verse 255".
        holder.chapterVerseView.setText("Chapter "+ quote.getChapter() +" | Verse "+ quote.getVerse());
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the rows until
     * setQuotes is called again.
     */
    public void setQuotes(List<Quote> quotes) {
        this.quotes = new ArrayList<>();
        this.quotes.addAll(quotes);
        notifyDataSetChanged();
    }

    /**
     * Holds the two text views of a row, looked up once when the holder is created.
     */
    public class QuoteDetailsViewHolder extends RecyclerView.ViewHolder {

        public TextView sentenceView;
        public TextView chapterVerseView;

        public QuoteDetailsViewHolder(View itemView) {
            super(itemView);
            sentenceView = itemView.findViewById(R.id.text_engSentence);
            chapterVerseView = itemView.findViewById(R.id.text_chap_verse);
        }
    }
}
