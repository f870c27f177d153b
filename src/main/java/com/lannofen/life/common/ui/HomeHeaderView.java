/*
 * Home screen header with weather, location, view count, hot title and a barrage area, plus a
 * message input row built on demand. Clicks on the horn and the send button, and the keyboard's
 * send action, all go to one external View.OnClickListener, which tells them apart by view. That
 * owner calls showInputBox, hideInputBox and clearInput. The input row replaces the horn while it
 * is visible, and the horn returns when the row is hidden.
 */
package com.lannofen.life.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannofen.life.R;

import java.util.List;

public class HomeHeaderView extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener {

	protected ImageView weatherImage;
	protected TextView weatherText;
	protected TextView locationText;
	protected TextView viewCountText;
	protected TextView hotTitleText;
	protected BarrageView barrageView;
	protected View barrageHorn;

	protected View inputLayout;
	protected EditText inputEditText;
	protected View sendButton;
	
	private View.OnClickListener inputClickListener;

	public HomeHeaderView(Context context) {
		super(context);

		initView(context);
	}

	/**
	 * Returns whatever BarrageView.insertComment returns.
	 */
	public long addBarrageComment(BarrageComment comment) {
		return barrageView.insertComment(comment);
	}

	public void showInputBox() {
		barrageHorn.setVisibility(View.GONE);

		// The input row is inflated on first use and afterwards only toggled, so typed text
		// survives hide and show until clearInput.
		if (inputLayout == null) {
			// Inflating against this parent without attaching yields RelativeLayout params, which
			// the cast relies on. It also lets the bottom-alignment rule be added before addView.
			inputLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_send_message, this, false);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(inputLayout, layoutParams);

			sendButton = inputLayout.findViewById(R.id.send);
			inputEditText = (EditText) inputLayout.findViewById(R.id.input);
			inputEditText.setHint(R.string.hint_barrage);
			inputEditText.setOnEditorActionListener(this);

			// Focus is requested only when the row is first created, not on later shows.
			inputEditText.requestFocus();

			// This is the same view as sendButton, so its taps reach onClick.
			inputLayout.findViewById(R.id.send).setOnClickListener(this);
		} else {
			inputLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_home_header, this);

		this.weatherImage = (ImageView) findViewById(R.id.weather_image);
		this.weatherText = (TextView) findViewById(R.id.weather_text);
		this.locationText = (TextView) findViewById(R.id.location);
		this.viewCountText = (TextView) findViewById(R.id.view_count);
		this.hotTitleText = (TextView) findViewById(R.id.hot_title);
		this.barrageHorn = findViewById(R.id.barrage_horn);
		this.barrageView = (BarrageView) findViewById(R.id.barrage);

		barrageHorn.setOnClickListener(this);

		setBackgroundResource(R.drawable.bg_home_header);
		
		// Full width, with height taken from home_header_height.
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		getResources().getDimensionPixelSize(R.dimen.home_header_height));
		setLayoutParams(params);
	}

	public void updateHeader(String location, int viewCount, String hotTitle) {
		locationText.setText(location);
		viewCountText.setText(viewCount + "");
		
		// A count of 0 or less hides the number.
		viewCountText.setVisibility(viewCount > 0 ? View.VISIBLE : View.GONE);
		
		// An empty title leaves the previous title in place; the title's container is made visible
		// here but never hidden.
		if (!TextUtils.isEmpty(hotTitle)) {
			this.hotTitleText.setText(hotTitle);
			((View)this.hotTitleText.getParent()).setVisibility(View.VISIBLE);
		}
	}

	public void setWeatherInfo(String weatherImageUrl, String weatherText) {
		if (!TextUtils.isEmpty(weatherImageUrl)) {
			// Passing false routes the icon through directListener, so it appears without a fade;
			// an empty URL keeps the old icon.
			ImageLoaders.displayImageWithCache(weatherImageUrl, this.weatherImage, false);
		}
		
		this.weatherText.setText(weatherText);
	}

	public void hideInputBox() {
		if (this.inputLayout != null) {
			inputLayout.setVisibility(View.GONE);
			barrageHorn.setVisibility(View.VISIBLE);
		}
	}

	public void clearInput() {
		if (this.inputEditText != null) {
			this.inputEditText.setText("");
		}
	}

	public String getCurrentInputText() {
		// Returns "" when the row was never created or is hidden, so leftover text in a hidden row
		// is not reported.
		return (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) ? this.inputEditText.getText().toString()
						: "";
	}
	
	@Override
	public void onClick(View view) {
		if (this.inputClickListener != null) {
			this.inputClickListener.onClick(view);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		 // Accepts the IME send action or an Enter key event; event is null for plain IME actions.
		 if ((actionId == EditorInfo.IME_ACTION_SEND)
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			 // Send the comment
			 if (this.inputClickListener != null && this.sendButton != null) {
				 this.inputClickListener.onClick(this.sendButton);
				 return true;
			 }
		 }
		 
		 return false;
	}

	public void setBarrageComments(List<BarrageComment> barrageComments) {
		this.barrageView.setComments(barrageComments);
	}
	
	public void setInputViewClickListener(View.OnClickListener listener) {
		this.inputClickListener = listener;
	}
}
