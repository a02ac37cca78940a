/*
 * Shows a three-wheel province, city and county picker filled from the city.json asset. The
 * constructor starts a background thread that parses the asset's prodata array with Gson into
 * proviceInfoList. That thread then posts to mHandler, whose handleMessage runs initData on the
 * thread that created the dialog to build the layout and adapters. Wheel listeners cascade: a new
 * province resets the city and county wheels, and a new city resets the county wheel. OK reads the
 * three current items, hands their names to the OnConfirmListener and dismisses.
 */
package com.melderio.mylove.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melderio.mylove.R;
import com.melderio.mylove.bean.ProviceInfo;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDialog extends Dialog {
    /**
     * Province index read from wheel1, shared by the city listener and the OK handler; it starts
     * at 0, matching the default adapters built from the first province.
     */
    private int mainIndex;
    private WheelView wheel2;
    private WheelView wheel1;
    private WheelView wheel3;
    private TextView ok;
    private OnConfirmListener listener;
    private TextView dialog_title;
    private Context context;
    /**
     * Rows each wheel shows at once.
     */
    private final int MAX_SHOW_ = 5;

    private List<ProviceInfo> proviceInfoList = new ArrayList<ProviceInfo>();

    /**
     * The Handler binds to the looper of the thread that constructs the dialog, so initData
     * touches views there and not on the parsing thread; the message's what value is never read.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initData();
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            initProviceData();
        }
    };

    public CityDialog(Context context, int theme, OnConfirmListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        // Parsing begins immediately; the content view is only set once it finishes, so before
        // that the dialog has no layout of its own.
        new Thread(mRunnable).start();
    }

    private void initProviceData() {
        try {
            // If the asset cannot be read, getFromAssets returns an empty string, which JSONObject
            // rejects; the exception is only printed, no message is posted and initData never
            // runs.
            JSONObject obj = new JSONObject(getFromAssets("city.json"));
            Gson gson = new Gson();

            JSONArray jsonList = obj.getJSONArray("prodata");
            if (jsonList != null) {
                for (int i = 0; i < jsonList.length(); i++) {
                    // Each element is turned back into JSON text and mapped by Gson onto
                    // ProviceInfo, whose citydata and distancedata lists feed the city and county
                    // adapters.
                    ProviceInfo proviceInfo = gson.fromJson(jsonList.get(i).toString(), ProviceInfo.class);
                    proviceInfoList.add(proviceInfo);
                }
            }
            Message msg = Message.obtain();
            msg.what = 1;
            mHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The default CityAdapter and CountyAdapter read index 0, so at least one province with at
     * least one city is required here.
     */
    private void initData() {
        setContentView(R.layout.options_cascade_dialog);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.setText("选择城市");
        wheel1 = (WheelView) findViewById(R.id.wheel1);
        wheel2 = (WheelView) findViewById(R.id.wheel2);
        wheel3 = (WheelView) findViewById(R.id.wheel3);

        wheel1.setVisibleItems(MAX_SHOW_);
        wheel1.setAdapter(new ProvinceAdapter());
        wheel1.setIsCut(true);
        wheel2.setIsCut(true);
        wheel3.setIsCut(true);
        wheel1.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the wheel's current item rather than newValue; the city wheel goes back to
                // 0, so the county wheel is built from that province's first city.
                mainIndex = wheel1.getCurrentItem();
                wheel2.setVisibleItems(MAX_SHOW_);
                wheel2.setAdapter(new CityAdapter(proviceInfoList.get(mainIndex)));
                wheel2.setCurrentItem(0, true);
                wheel3.setVisibleItems(MAX_SHOW_);
                wheel3.setAdapter(new CountyAdapter(proviceInfoList.get(mainIndex).citydata.get(0).distancedata));
                wheel3.setCurrentItem(0, true);
            }
        });

        wheel2.setAdapter(new CityAdapter());
        wheel2.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int cityIndex = wheel2.getCurrentItem();
                wheel3.setVisibleItems(MAX_SHOW_);
                // The county list comes from the province held in mainIndex, keeping it consistent
                // with the province wheel.
                wheel3.setAdapter(new CountyAdapter(proviceInfoList.get(mainIndex).citydata.get(cityIndex).distancedata));
                wheel3.setCurrentItem(0, true);
            }
        });
        wheel3.setAdapter(new CountyAdapter());

        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取选择的城市
                ProviceInfo mlist = proviceInfoList.get(mainIndex);
                String state = mlist.proname;
                String city = mlist.citydata.get(wheel2.getCurrentItem()).cityname;
                // The county is looked up through the city wheel's current index, the same city
                // the county adapter was last built from.
                String county = mlist.citydata.get(wheel2.getCurrentItem()).distancedata.get(wheel3.getCurrentItem());
                listener.confirm(state, city, county);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        getWindow().setWindowAnimations(R.style.common_bottom_top);
        super.show();
    }

    public String getFromAssets(String fileName) {
        String resultString = "";
        InputStream inputReader = null;

        try {

            inputReader = context.getResources().getAssets().open(fileName);
            // The length reported by available() sizes the buffer, which a single read fills; the
            // bytes are decoded as GB2312, so city.json has to be stored in that encoding.
            byte[] buffer = new byte[inputReader.available()];
            inputReader.read(buffer);
            resultString = new String(buffer, "GB2312");

        } catch (Exception e) {
        } finally {
            try {
                if (inputReader != null) inputReader.close();
            } catch (Exception e) {
            }
        }

        // Any exception leaves the result as the empty string.
        return resultString;
    }

    class ProvinceAdapter implements WheelAdapter {
        /**
         * Reuses CityAdapter's value of -1.
         */
        public static final int DEFAULT_LENGTH = CityAdapter.DEFAULT_LENGTH;

        public String getItem(int index) {
            return proviceInfoList.get(index).proname;
        }

        public int getItemsCount() {
            return proviceInfoList.size();
        }

        /**
         * Returns the province count rather than a text length.
         */
        public int getMaximumLength() {
            return proviceInfoList.size();
        }
    }

    class CityAdapter implements WheelAdapter {
        public static final int DEFAULT_LENGTH = -1;

        ProviceInfo mlist = null;

        /**
         * The no-argument form shows the first province's cities, used before any province has
         * been chosen.
         */
        public CityAdapter() {
            mlist = proviceInfoList.get(0);
        }

        public CityAdapter(ProviceInfo map) {
            mlist = map;
        }

        public String getItem(int index) {
            return mlist.citydata.get(index).cityname;
        }

        public int getItemsCount() {
            return mlist.citydata.size();
        }

        public int getMaximumLength() {
            return getItemsCount();
        }

    }

    class CountyAdapter implements WheelAdapter {
        public static final int DEFAULT_LENGTH = -1;

        List<String> mlist = null;

        /**
         * The no-argument form shows the first city's counties of the first province.
         */
        public CountyAdapter() {
            mlist = proviceInfoList.get(0).citydata.get(0).distancedata;
        }

        public CountyAdapter(List<String> map) {
            mlist = map;
        }

        public String getItem(int index) {
            return mlist.get(index);
        }

        public int getItemsCount() {
            return mlist.size();
        }

        public int getMaximumLength() {
            return getItemsCount();
        }

    }

    public interface OnConfirmListener {
        void confirm(String state, String city, String town);
    }


    /**
     * The body is empty, so calling it changes nothing.
     */
    public void setDefaultDate(int year, int month, int day) {

    }

}
