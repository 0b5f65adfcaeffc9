/*
 * Holds one vertical vote option whose inflated root is itself a TextView, so the constructor
 * casts itemView directly and both setters act on that single view.
 */
package edu.jalnevan.student.fragment.interaction.vote;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.jalnevan.student.R;

public class ShowVerticalItemVH extends ShowBaseVH {

    private final TextView textView;
    public ShowVerticalItemVH(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_show_vertical,parent,false));
        this.textView=(TextView)itemView;
    }
    public void setText(String text){
        textView.setText(text);
    }
    /**
     * Sets the view's selected state and switches between two fixed text colors so the chosen
     * option stands out.
     */
    public void setSelected(boolean selected){
        textView.setSelected(selected);
        if(selected){
            textView.setTextColor(Color.parseColor("#0357E2"));
        }else{
            textView.setTextColor(Color.parseColor("#232A35"));
        }
    }
}
