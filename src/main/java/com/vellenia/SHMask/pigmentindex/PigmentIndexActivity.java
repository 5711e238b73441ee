/*
 * Shows the latest skin moisture and oil readings. init asks the presenter for the last record,
 * and when it arrives setData fills two percentage texts, two progress bars, an elasticity label
 * and, when present, the up or down change of each reading. The back image is the only click
 * target, and it closes the screen. Network and server errors come back through showToast as short
 * toasts.
 */
package com.vellenia.SHMask.pigmentindex;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellenia.SHMask.R;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.pigmentindex.bean.OilRecord;
import com.vellenia.SHMask.utils.ToastUtil;

public class PigmentIndexActivity extends BaseActivity<PigmentIndexContract.View,PigmentIndexPresenter> implements PigmentIndexContract.View, View.OnClickListener {

    private ImageView backIv;
    private ProgressBar moisturePb,oilPb,elasticityPb;
    private TextView moistureTv,oilTv,changeWaterNum,changeOilNum,elastic;
    private ImageView changeWaterIv,changeOilIv;
    @Override
    protected int getLayOutId() {
        return R.layout.activity_pigmentindex;
    }

    @Override
    protected void init() {
        // Only starts the request; the views are filled later, when the presenter calls setData.
        mPresenter.getLast();
    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        moisturePb = (ProgressBar) findViewById(R.id.moisturePb);
        oilPb =  (ProgressBar) findViewById(R.id.oilPb);
        elasticityPb =  (ProgressBar) findViewById(R.id.elasticityPb);
        moistureTv =  (TextView) findViewById(R.id.moistureTv);
        oilTv =  (TextView) findViewById(R.id.oilTv);
        changeWaterIv =  (ImageView) findViewById(R.id.changeWaterIv);
        changeOilIv =  (ImageView) findViewById(R.id.changeOilIv);
        changeWaterNum =  (TextView) findViewById(R.id.changeWaterNum);
        changeOilNum =  (TextView) findViewById(R.id.changeOilNum);
        elastic =  (TextView) findViewById(R.id.elastic);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showShortToast(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
        }
    }

    /**
     * Expects getData() and getLast() to be non-null, and uses the views found in initView.
     */
    @Override
    public void setData(OilRecord oilRecord) {
        moistureTv.setText(oilRecord.getData().getLast().getWater()+"%");
        oilTv.setText(oilRecord.getData().getLast().getOil()+"%");
        // The label comes from the water value alone, in three bands: below 45, from 45 up to but
        // not including 60, and 60 or more. For example, 52.3 picks the middle text, about fairly
        // good elasticity.
        if(oilRecord.getData().getLast().getWater()<45){
            elastic.setText("皮肤需改善");
        }else if(oilRecord.getData().getLast().getWater()<60){
            elastic.setText("皮肤弹性较好");
        }else{
            elastic.setText("皮肤弹性很好");
        }
        // A null rate leaves the change text and icon as laid out. A rate containing a minus sign
        // counts as a decline and loses its first character, so "-3.5" shows as "3.5" beside the
        // decline icon in the decline color.
        if(oilRecord.getData().getWaterGrowthRate()!=null){
            if(oilRecord.getData().getWaterGrowthRate().contains("-")){
                changeWaterNum.setText(oilRecord.getData().getWaterGrowthRate().substring(1));
                changeWaterIv.setImageResource(R.mipmap.decline_icon);
                changeWaterNum.setTextColor(Color.parseColor("#FB8A86"));
            }else{
                changeWaterNum.setText(oilRecord.getData().getWaterGrowthRate());
                changeWaterIv.setImageResource(R.mipmap.increase_icon);
                changeWaterNum.setTextColor(Color.parseColor("#82D37C"));
            }
        }
        // Same rules for the oil rate as for the water rate above.
        if(oilRecord.getData().getOilrGrowthRate()!=null){
            if(oilRecord.getData().getOilrGrowthRate().contains("-")){
                changeOilNum.setText(oilRecord.getData().getOilrGrowthRate().substring(1));
                changeOilNum.setTextColor(Color.parseColor("#FB8A86"));
                changeOilIv.setImageResource(R.mipmap.decline_icon);
            }else{
                changeOilNum.setText(oilRecord.getData().getOilrGrowthRate());
                changeOilIv.setImageResource(R.mipmap.increase_icon);
                changeOilNum.setTextColor(Color.parseColor("#82D37C"));
            }
        }
        // The int cast drops any fraction, so a reading of 52.7 fills the bar to 52.
        moisturePb.setProgress((int) oilRecord.getData().getLast().getWater());
        oilPb.setProgress((int) oilRecord.getData().getLast().getOil());
    }


}
