/*
 * A title bar that inflates its layout into this RelativeLayout and keeps references to the title,
 * a right-hand text, a back icon, and left and right menu icons. Callers configure it through
 * setters. The menu and right-text setters also make their child visible, while the Vis setters
 * take a View visibility constant.
 */
package com.sysalix.xyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.util.Utils;

public class TitleBarView extends RelativeLayout {


    private TextView title_text_title;
    private TextView title_text_righttext;
    private ImageView title_img_back;
    private ImageView title_img_leftmenu;
    private ImageView title_img_rightmenu;

    public TitleBarView(Context context) {
        this(context,null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.title, this, true);
        initView(view);
    }

    private void initView(View view){
        title_text_title= (TextView) view.findViewById(R.id.title_text_title);
        title_img_back= (ImageView) view.findViewById(R.id.title_img_back);
        title_img_leftmenu= (ImageView) view.findViewById(R.id.title_img_leftmenu);
        title_img_rightmenu= (ImageView) view.findViewById(R.id.title_img_rightmenu);
        title_text_righttext= (TextView) view.findViewById(R.id.title_text_righttext);
    }

    public void setTitle(int str){
        title_text_title.setText(str);
    }

    public void setTitle(String str){
        title_text_title.setText(str);
    }

    public void setRightMenuRes(int id){
        title_img_rightmenu.setImageResource(id);
        title_img_rightmenu.setVisibility(VISIBLE);
    }

    public void setLeftMenuRes(int id){
        title_img_leftmenu.setImageResource(id);
        title_img_leftmenu.setVisibility(VISIBLE);
    }

    /**
     * Unlike the String overload, this never changes the text's width.
     */
    public void setRightText(int stringId){
        title_text_righttext.setText(stringId);
        title_text_righttext.setVisibility(VISIBLE);
    }

    /**
     * str must not be null, since its length is read. Text longer than three characters, such as
     * "Settings" with eight, gets fixed params 70 dip wide, full height and aligned right. Shorter
     * text keeps its current params, so a widened view is not narrowed again by a later short
     * text.
     */
    public void setRightText(String str){
        title_text_righttext.setText(str);
        if(str.length()>3){
            LayoutParams params =new LayoutParams(Utils.dip2px(getContext(), 70),LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            title_text_righttext.setLayoutParams(params);
        }
        title_text_righttext.setVisibility(VISIBLE);
    }

    public void setTitleVis(int vis){
        title_text_title.setVisibility(vis);
    }

    public void setRightTextVis(int vis){
        title_text_righttext.setVisibility(vis);
    }

    public void setRightMenuVis(int vis){
        title_img_rightmenu.setVisibility(vis);
    }

    public void setLeftMenuVis(int vis){
        title_img_leftmenu.setVisibility(vis);
    }

    public void setBacVis(int vis){
        title_img_back.setVisibility(vis);
    }


    /**
     * One listener serves the back icon, the right menu and the right text, so it has to tell them
     * apart, for example by view id. The left menu gets no listener here.
     */
    public void setClickListener(OnClickListener listener){
        title_img_back.setOnClickListener(listener);
        title_img_rightmenu.setOnClickListener(listener);
        title_text_righttext.setOnClickListener(listener);
    }
}
