/*
 * A settings-style row with a logo, a name, an explanation, a mark image and a divider line, all
 * inflated into this LinearLayout. The constructor first reads the item styleable attributes into
 * fields. initView then finds the child views and applies those fields, so the XML values show
 * before any setter runs. Later setters change single children directly, and several of them also
 * force their child to VISIBLE.
 */
package com.sysalix.xyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.xyc.R;
import com.sysalix.xyc.util.BitmapUtil;
import com.sysalix.xyc.util.Utils;

public class ItemView extends LinearLayout {

    private ImageView img_logo;
    private ImageView img_mark;
    private TextView text_name;
    private TextView text_explain;
    private View line_view;

    private Drawable logo_drawable;
    private Drawable mark_drawable;
    private int size;
    private int color;
    private String text;

    public ItemView(Context context) {
        this(context,null);
    }

    public ItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xyc_item, this, true);
        // The attributes must be read before initView, because initView copies these fields into
        // the child views. Reading them later would leave the XML values unused.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.item);
        // Falls back to black when the attribute is absent. The text and drawables are null when
        // absent, and size (in pixels) falls back to 14sp.
        color=attrArray.getColor(R.styleable.item_itemColor,getResources().getColor(R.color.black));
        text=attrArray.getString(R.styleable.item_itemText);
        size=attrArray.getDimensionPixelSize(R.styleable.item_itemSize,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,14,getResources().getDisplayMetrics()));
        logo_drawable=attrArray.getDrawable(R.styleable.item_itemLogo);
        mark_drawable = attrArray.getDrawable(R.styleable.item_itemMark);
        // This runs only after every attribute has been read, since the TypedArray must not be
        // used once recycled.
        attrArray.recycle();
        initView(view);
    }

    private void initView(View view){
        img_logo = (ImageView) view.findViewById(R.id.xyc_item_logo);
        img_mark = (ImageView) view.findViewById(R.id.xyc_item_mark);
        text_name = (TextView) view.findViewById(R.id.xyc_item_name);
        text_explain = (TextView) view.findViewById(R.id.xyc_item_explain);
        line_view = view.findViewById(R.id.xyc_item_line);
        img_logo.setImageBitmap(BitmapUtil.drawableToBitmap(logo_drawable));
        img_mark.setImageBitmap(BitmapUtil.drawableToBitmap(mark_drawable));
        text_name.setText(text);
        text_name.setTextColor(color);
        // The size is in pixels, matching getDimensionPixelSize. For example, the 14sp fallback on
        // a screen with scaled density 3 gives 42 px, which is applied here without rescaling.
        text_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);

    }

    public void setLogo(int resID){
        img_logo.setVisibility(VISIBLE);
        img_logo.setImageResource(resID);
    }

    public void setLogVis(int vis){
        img_logo.setVisibility(vis);
    }

    public ImageView getMark(){
        return img_mark;
    }

    public void setMark(int resID){
        img_mark.setImageResource(resID);
        img_mark.setVisibility(VISIBLE);
    }

    /**
     * Unlike setMark(int), this leaves the mark's visibility unchanged.
     */
    public void setMark(Bitmap bitmap){
        img_mark.setImageBitmap(bitmap);
    }

    public void setMarkPadding(int px){
        img_mark.setPadding(px,px,px,px);
    }

    public void setMarkVis(int vis){
        img_mark.setVisibility(vis);
    }

    public void setName(int resID){
        text_name.setText(resID);
    }

    public void setExplain(String explain){
        text_explain.setText(explain);
        text_explain.setVisibility(VISIBLE);
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels, unlike the pixel size used for the name, so
     * 12 here means 12sp.
     */
    public void setEplainSize(int size){
        text_explain.setTextSize(size);
    }

    public void setExplainColor(int color){
        text_explain.setTextColor(color);
    }


    public void setLineVis(int vis){
        line_view.setVisibility(vis);
    }

    /**
     * This replaces the explanation's layout params with new RelativeLayout ones, which drops any
     * params set in XML. It pins the text to the right and centres it vertically, with a right
     * margin of 50 dip converted through Utils.dip2px.
     */
    public void setExplainRight(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin= Utils.dip2px(getContext(),50);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        text_explain.setLayoutParams(params);
    }
}
