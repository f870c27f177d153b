/*
 * Shows a link preview that is first a progress display and later a square thumbnail beside a
 * title of up to two lines. setUrl clears the old summary and starts a PreviewLoadTask. While
 * loading, a Handler loop on message 131 advances a simulated percentage every 200 ms, which
 * onDraw paints as a bar and a percent label. showSummary stops that loop, sets progress to 100
 * and fills image and title. onLayout picks the progress child or the thumbnail and title
 * depending on whether both image URL and title are empty. Every setProgress call is forwarded to
 * the listener.
 */
package com.lannofen.life.publish;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.life.R;
import com.lannofen.life.common.ui.ImageLoaders;
import com.lannofen.life.util.StringUtils;
import com.lannofen.life.util.TaskUtils;

public class WebpageSummaryView extends FrameLayout implements Handler.Callback {
    protected Handler handler;
    /**
     * Starts at -1, the idle state.
     */
    private int progress = -1;
    Context context = null;
    String url = null;
    private String imageUrl = null;
    private String summaryText = null;
    private TextView progressPercent = null;
    private TextView progressTips = null;
    private ImageView thumbnail = null;
    private TextView summaryTitle = null;
    /**
     * The most recent fetch; a new fetch cancels it before replacing it.
     */
    private PreviewLoadTask fetchTask = null;
    private ProgressCallback progressListener = null;

    public WebpageSummaryView(Context context) {
        super(context);
        initViews(context);
    }

    public WebpageSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WebpageSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    // true while neither image nor title is set, i.e. the progress view is shown
    private boolean isSummaryEmpty() {
        return StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(summaryText);
    }

    public void cancelFetch() {
        TaskUtils.cancelTask(fetchTask);
    }

    protected void initViews(Context ctx) {
        this.context = ctx;
        // Added as child 0; onLayout finds the progress view by that index.
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.view_summary_progress, this, false);
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressPercent = (TextView) rootView.findViewById(R.id.progress_percent);
        progressTips = (TextView) rootView.findViewById(R.id.progress_tips);
        // Handler(Callback) binds to the looper of the thread that builds the view and routes
        // messages to handleMessage.
        handler = new Handler(this);
    }

    protected void fetchSummary(String url) {
        if (StringUtils.isNotEmpty(url)) {
            TaskUtils.cancelTask(fetchTask);
            fetchTask = new PreviewLoadTask(this);
            fetchTask.execute(new String[]{url});
        }
    }

    public void showSummary(String imageUrl, String title) {
        // Stops the simulated progress loop before the final 100 is set.
        handler.removeMessages(131);
        setProgress(100);
        this.imageUrl = imageUrl;
        this.summaryText = title;
        // The thumbnail and title views are created on the first call and reused after that;
        // setUrl calls this with empty strings, so both exist once any URL has been set.
        if (thumbnail == null) {
            thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(thumbnail);
        }
        ImageLoaders.displayImage(imageUrl, thumbnail);
        if (summaryTitle == null) {
            summaryTitle = new TextView(getContext());
            summaryTitle.setMaxLines(2);
            summaryTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            summaryTitle.setEllipsize(TextUtils.TruncateAt.END);
            Resources resources = getResources();
            summaryTitle.setTextColor(resources.getColor(R.color.black));
            summaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_normal));
            addView(summaryTitle);
        }
        summaryTitle.setText(title);
        // The parent is asked to relayout because the switch between progress view and summary
        // happens in onLayout.
        getParent().requestLayout();
    }

    @Override
    public boolean handleMessage(Message msg) {
        final int what = msg.what;
        // advance the simulated progress while the summary is loading
        if (what == 131) {
            // Adds a random step of 0 to 14 and wraps modulo 99. Example: 40 plus 10 gives 50; 95
            // plus 7 gives 102, which wraps to 3; -1 plus 0 gives -1, which is shown as 7.
            int p = (int) (Math.random() * 15);
            p = (this.progress + p) % 99;
            setProgress(p == -1 ? p + 8 : p);
            handler.sendEmptyMessageDelayed(131, 200);
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn only while there is no summary. Example: width 500 at progress 40 fills
        // 200 px.
        if (isSummaryEmpty()) {
            canvas.save();
            int width = getMeasuredWidth();
            int colorFrom = Color.rgb(217, 247, 170);
            int newWidth = width * progress / 100;
            Paint paint = new Paint();
            paint.setColor(colorFrom);
            canvas.drawRect(0f, 0f, (float) newWidth, (float) getMeasuredHeight(), paint);
            canvas.restore();
            // The label is clamped to 0..100; -1 clears both texts, and -2 shows the failure text
            // without a percent.
            int p = Math.max(Math.min(this.progress, 100), 0);
            if (progress == -1) {
                progressPercent.setVisibility(View.GONE);
                progressPercent.setText("");
                progressTips.setText("");
            } else if (progress == -2) {
                progressPercent.setVisibility(View.GONE);
                progressPercent.setText("");
                progressTips.setText(R.string.summary_fail);
            } else {
                progressPercent.setVisibility(View.VISIBLE);
                progressPercent.setText(p + "%");
                progressTips.setText(R.string.summary_working);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        // With no size yet, FrameLayout's own layout is used instead.
        if (w > 0 && h > 0) {
            View progressView = getChildAt(0);
            if (isSummaryEmpty()) {
                // Without a summary the progress view fills the frame and the summary views
                // collapse to zero size.
                progressView.layout(0, 0, w, h);
                if (thumbnail != null) {
                    thumbnail.layout(0, 0, 0, 0);
                }
                if (summaryTitle != null) {
                    summaryTitle.layout(0, 0, 0, 0);
                }
            } else {
                // square thumbnail on the left, title filling the rest
                progressView.layout(0, 0, 0, 0);
                int paddingLeft = getPaddingLeft();
                int paddingTop = getPaddingTop();
                // The top padding is applied to both top and bottom. Example: height 108 with
                // paddingTop 10 gives a 88 px square from 10 to 98.
                int size = h - getPaddingTop() * 2;
                int thumbRight = paddingLeft + size;
                int contentBottom = paddingTop + size;
                if (thumbnail != null) {
                    FrameLayout.LayoutParams params;
                    // Layout params are replaced only when the measured width differs from the
                    // target, so an unchanged size does not reset them.
                    if (thumbnail.getMeasuredWidth() != size) {
                        params = new FrameLayout.LayoutParams(size, size);
                        thumbnail.setLayoutParams(params);
                    }
                    thumbnail.layout(paddingLeft, paddingTop, thumbRight, contentBottom);
                }
                if (summaryTitle != null) {
                    // The title starts one left padding after the thumbnail's right edge and ends
                    // one left padding before the frame's edge. Example: paddingLeft 10,
                    // thumbRight 98 and width 500 give 108..490.
                    int titleLeft = paddingLeft + thumbRight;
                    int titleRight = titleLeft + (w - titleLeft - paddingLeft);
                    FrameLayout.LayoutParams titleParams;
                    if (summaryTitle.getMeasuredWidth() != (titleRight - titleLeft)) {
                        titleParams = new FrameLayout.LayoutParams(titleRight - titleLeft, size);
                        summaryTitle.setLayoutParams(titleParams);
                    }
                    summaryTitle.layout(titleLeft, paddingTop, titleRight, contentBottom);
                }
            }
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (width > 0) {
            // Height follows width, so the thumbnail square is a fifth of the width left after six
            // left paddings. Example: width 500 with both paddings 10 gives (500 - 60) / 5 + 20 =
            // 108.
            int height = (width - paddingLeft * 6) / 5 + paddingTop * 2;
            setMeasuredDimension(width, height);
            // Children are measured with that exact height rather than the parent's spec.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // -1: idle, -2: failed, 0..99: loading, 100: done
    protected void setProgress(int progress) {
        // Only a changed value alters state, but the listener below is notified on every call.
        if (progress != this.progress) {
            if (progress == -2) {
                handler.removeMessages(131);
                // Only the failed state gets a click listener; every other change clears it.
                setOnClickListener(new SummaryClickListener(this));
            } else {
                setOnClickListener(null);
            }
            // Moving to 100 or above, or away from 100, requests a full layout; other changes only
            // redraw.
            if (progress > 99 || this.progress == 100) {
                this.progress = progress;
                requestLayout();
            } else {
                this.progress = progress;
                invalidate();
            }
            // Reaching 0 starts the simulated loop, after clearing pending messages so only one is
            // queued.
            if (progress == 0) {
                handler.removeMessages(131);
                handler.sendEmptyMessageDelayed(131, 200);
            }
        }
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    public void setProgressListener(ProgressCallback listener) {
        this.progressListener = listener;
    }

    public void setUrl(String pageUrl) {
        // Null is treated as an empty URL.
        if (pageUrl == null) {
            pageUrl = "";
        }
        handler.removeMessages(131);
        // Repeating the current URL does nothing, so the same text never triggers a second fetch.
        if (!pageUrl.equals(this.url)) {
            this.url = pageUrl;
            // Clearing image and title puts the view back in progress mode, and along the way
            // reports 100 to the listener.
            showSummary("", "");
            if (StringUtils.isEmpty(pageUrl)) {
                // For an empty URL the field is set directly, so the following setProgress(-1)
                // sees no change and only notifies the listener.
                progress = -1;
            }
            setProgress(-1);
            TaskUtils.cancelTask(fetchTask);
            // fetchSummary ignores an empty URL, so clearing the link leaves the view idle.
            fetchSummary(pageUrl);
            requestLayout();
        }
    }
}
