/*
 * Shows an image captcha for a phone number and fetches a new one through LoginStore when the
 * image or the refresh row is tapped, or when getCaptcha is called. canGet and getAgain let one
 * request run at a time, and a call made meanwhile drops that reply and starts a fresh request. A
 * good reply replaces and recycles the held bitmap and tells the refresh listener. A bad reply or
 * a failure keeps the current bitmap, or decodes a default drawable when there is none, and shows
 * an error toast. setPhone supplies the number sent with each request, and recycleBitmap frees the
 * bitmap when the owner is done.
 */
package com.didi.one.login.card.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.didi.one.login.io.BitmapDeserializer;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.sdk.address.R;
import com.didi.sdk.util.ToastHelper;

public class CardCaptchaImageView extends LinearLayout implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Taps on the refresh row and on the image both start a fetch; a click from any other view
        // id is ignored.
        int i = v.getId();
        if (i == R.id.ll_refresh) {
            getCaptcha();
        } else if (i == R.id.image_captcha) {
            getCaptcha();
        }
    }

    /**
     * 刷新监听
     */
    public interface OnRefreshListener {
        /**
         * 刷新按钮被调用的通知回调
         */
        void onRefresh();
    }

    RelativeLayout relativeLayout;
    ImageView imageView;
    LinearLayout linearLayout;

    /**
     * The bitmap on screen, owned by this view: it is recycled when a new image replaces it, or in
     * recycleBitmap.
     */
    Bitmap mBitmap;
    /**
     * canGet is false while a request is in flight; getAgain records that getCaptcha was called
     * during that time.
     */
    boolean canGet = true;
    boolean getAgain;

    /**
     * 刷新监听
     */
    private OnRefreshListener mOnRefresh = null;
    private String mPhone;

    public CardCaptchaImageView(Context context) {
        super(context);
        initView();
    }

    public CardCaptchaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CardCaptchaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.one_login_layout_v_card_captcha_imageview, this);

        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_captcha);
        relativeLayout.setOnClickListener(this);

        imageView = (ImageView) rootView.findViewById(R.id.image_captcha);
        imageView.setOnClickListener(this);

        linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_refresh);
        linearLayout.setOnClickListener(this);
    }

    /**
     * 刷新监听
     */
    public void setRefreshListener(CardCaptchaImageView.OnRefreshListener listener) {
        this.mOnRefresh = listener;
    }

    /**
     * 获取图片验证码
     */
    public void getCaptcha() {
        // While a request runs (canGet false) a call sends nothing at once: the running reply is
        // dropped and a new request goes out when it comes, so the image shown is the server's last.
        if (!canGet) {
            getAgain = true;
            return;
        }
        canGet = false;
        getAgain = false;
        // Sends the phone with the fixed scene string "v5Login" and the location held by
        // LoginStore.
        LoginStore.getInstance().getCaptcha(getContext(), mPhone, "v5Login", LoginStore.getLat(), LoginStore.getLng(),
                new ResponseListener<BitmapDeserializer.BitmapWapper>() {
                    @Override
                    public void onSuccess(BitmapDeserializer.BitmapWapper o) {
                        // Fetching is re-enabled before the getAgain check, so the getCaptcha call
                        // below is not stopped by its own guard.
                        canGet = true;
                        if (getAgain) {
                            getCaptcha();
                            return;
                        }
                        // Only a non-null TYPE_NORMAL wrapper counts as a new image; a null reply
                        // or any other type goes to the error branch.
                        if (o != null && o.getmType() == BitmapDeserializer.BitmapWapper.TYPE_NORMAL) {
                            if (mBitmap != null) {
                                // Frees the pixel memory of the image being replaced before the
                                // reference to it is dropped.
                                mBitmap.recycle();
                            }
                            mBitmap = o.getmBitmap();
                            imageView.setImageBitmap(mBitmap);
                            if (mOnRefresh != null) mOnRefresh.onRefresh();
                        } else {
                            // With no earlier image, the default drawable is decoded once so the
                            // view is not blank; an existing image stays as shown.
                            if (mBitmap == null) {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.one_login_img_captcha_default);
                            }
                            imageView.setImageBitmap(mBitmap);
                            ToastHelper.showShortError(getContext(), R.string.one_login_str_captcha_failed);
                        }
                    }

                    @Override
                    public void onFail(Throwable reason) {
                        canGet = true;
                        if (getAgain) {
                            getCaptcha();
                            return;
                        }
                        if (mBitmap == null) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.one_login_img_captcha_default);
                        }
                        imageView.setImageBitmap(mBitmap);
                        ToastHelper.showShortError(getContext(), R.string.one_login_str_net_work_fail);
                    }
                });
    }

    /**
     * 释放bitmap
     */
    public void recycleBitmap() {
        // Releases the pixels of whichever bitmap is held; the owner calls this when its view is
        // torn down.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    /**
     * 设置刷新按钮可见
     */
    public void setRefreshVisible() {
        // Shows the refresh row; no method here hides it again.
        linearLayout.setVisibility(VISIBLE);
    }

    /**
     * 设置要获取验证码图片的手机号码
     *
     * @param phone
     */
    public void setPhone(String phone) {
        this.mPhone = phone;
    }

}
