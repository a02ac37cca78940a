/*
 * Lets the user set filters for a nearby-people search (sex, age range, figure and region) and
 * returns them to the caller. The sex buttons set chooseSex, which both decides whether the figure
 * picker may open and which options it lists. The CityDialog callback fills mPro, mCity and
 * mCounty. Save puts everything into a Bundle stored under the "screen" extra, sets RESULT_OK and
 * finishes. Cancel finishes without setting a result.
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.mylove.R;
import com.melderio.mylove.view.CityDialog;

public class ScreenActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnAll, mBtnMan, mBtnWoman;
	private TextView mTvAddress, mTvFigure;
	private EditText mEdtMinAge, mEdtMaxAge;
	/**
	 * Selector codes passed only to chooseSex(int). Only their distinctness matters.
	 */
	private static final int ALL = 0x12, MAN = 0x13, WOMAN = 0x14;
	/**
	 * Holds exactly one of three literals. The default "全部" (all) also keeps the figure picker
	 * closed.
	 */
	private String chooseSex = "全部";// 全部，男，女
	/**
	 * These stay empty strings until CityDialog confirms, so an unchosen region is sent as empty
	 * values.
	 */
	private String mPro = "", mCounty = "", mCity = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen);

		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);

		TextView tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText(R.string.main_nearby_screening);
	}

	private void initView() {
		mBtnAll = (Button) findViewById(R.id.btn_all);
		mBtnMan = (Button) findViewById(R.id.btn_man);
		mBtnWoman = (Button) findViewById(R.id.btn_woman);
		mBtnAll.setOnClickListener(this);
		mBtnMan.setOnClickListener(this);
		mBtnWoman.setOnClickListener(this);

		mEdtMinAge = (EditText) findViewById(R.id.edt_min_age);
		mEdtMaxAge = (EditText) findViewById(R.id.edt_max_age);

		findViewById(R.id.rl_choose_figure).setOnClickListener(this);
		mTvFigure = (TextView) findViewById(R.id.tv_choose_figure);

		findViewById(R.id.rl_choose_address).setOnClickListener(this);
		mTvAddress = (TextView) findViewById(R.id.tv_choose_address);

	}

	@SuppressLint("ResourceAsColor")
	private void chooseSex(int which) {
		if (which == ALL) {
			mBtnAll.setBackgroundResource(R.color.btn_login_normal);
			mBtnMan.setBackgroundResource(R.color.white);
			mBtnWoman.setBackgroundResource(R.color.white);
			mBtnAll.setTextColor(getResources().getColor(R.color.white));
			mBtnMan.setTextColor(getResources().getColor(
					R.color.btn_login_normal));
			mBtnWoman.setTextColor(getResources().getColor(
					R.color.btn_login_normal));
			chooseSex = "全部";
		}
		else if (which == MAN) {
			mBtnAll.setBackgroundResource(R.color.white);
			mBtnMan.setBackgroundResource(R.color.btn_login_normal);
			mBtnWoman.setBackgroundResource(R.color.white);
			mBtnAll.setTextColor(getResources().getColor(
					R.color.btn_login_normal));
			mBtnMan.setTextColor(getResources().getColor(R.color.white));
			mBtnWoman.setTextColor(getResources().getColor(
					R.color.btn_login_normal));
			chooseSex = "男";
		}
		else if (which == WOMAN) {
			mBtnAll.setBackgroundResource(R.color.white);
			mBtnMan.setBackgroundResource(R.color.white);
			mBtnWoman.setBackgroundResource(R.color.btn_login_normal);
			mBtnAll.setTextColor(getResources().getColor(
					R.color.btn_login_normal));
			mBtnMan.setTextColor(getResources().getColor(
					R.color.btn_login_normal));
			mBtnWoman.setTextColor(getResources().getColor(R.color.white));
			chooseSex = "女";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.bt_save:
			// 如果没有填一个或者两个年龄限制,给定限制值
			int minage = 0;
			int maxage = 100;
			try {
				minage = Integer.parseInt(mEdtMinAge.getText().toString()
						.trim());
			} catch (Exception e) {

			}
			try {
				maxage = Integer.parseInt(mEdtMaxAge.getText().toString()
						.trim());
			} catch (Exception e) {

			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("sex", chooseSex);
			bundle.putString("pro", mPro);
			bundle.putString("county", mCounty);
			bundle.putString("city", mCity);

			// The swap keeps minage no larger than maxage in the bundle. For example, 40 and 25
			// are saved as 25..40. Equal values, such as 30 and 30, take the else branch and stay
			// 30..30.
			if (minage < maxage) {// 正常输入
				bundle.putInt("minage", minage);
				bundle.putInt("maxage", maxage);
			}
			else {// 最大年龄小于等于最小年龄，年龄置换
				bundle.putInt("minage", maxage);
				bundle.putInt("maxage", minage);
			}

			// Whatever text mTvFigure shows at save time. Only a choice made in showFigure changes
			// it here.
			bundle.putString("figure", mTvFigure.getText().toString().trim());
			intent.putExtra("screen", bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_all:
			chooseSex(ALL);
			break;
		case R.id.btn_man:
			chooseSex(MAN);
			break;
		case R.id.btn_woman:
			chooseSex(WOMAN);
			break;
		case R.id.rl_choose_figure:
			// Figure options depend on sex, so the picker opens only after a man or woman button
			// was chosen.
			if (!"全部".equals(chooseSex)) {
				showFigure();
			}
			else {
				Toast.makeText(this, "只有在指定性别下才能选择身材！", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.rl_choose_address:
			showCityDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 选择城市
	 */
	private void showCityDialog() {
		CityDialog cityDialog = new CityDialog(this, R.style.commonDialog,
				new CityDialog.OnConfirmListener() {
					@Override
					public void confirm(String state, String city, String county) {
						// The listener receives state, city, county in that order. The label shows
						// them as province, city and county separated by spaces.
						mPro = state;
						mCounty = county;
						mCity = city;
						mTvAddress.setText(state + " " + city + " " + county);
					}
				});
		cityDialog.show();
	}

	private void showFigure() {
		final String[] woman = { "苗条", "丰满", "高挑", "娇小" };
		final String[] man = { "精瘦", "强壮", "高大", "偏矮" };
		// An empty fallback. Callers reach showFigure only when chooseSex is not "全部", so one of
		// the two arrays replaces it.
		String[] choose = {};
		if ("男".equals(chooseSex)) {
			choose = man;
		}
		else if ("女".equals(chooseSex)) {
			choose = woman;
		}

		// The listener captures this final copy, because choose is reassigned and so cannot be
		// captured directly.
		final String[] showchoose = choose;

		new AlertDialog.Builder(this).setTitle("请选择")
				.setSingleChoiceItems(choose, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 是否需要每个背景不同，自定义dialog？
						mTvFigure.setText(showchoose[which]);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
