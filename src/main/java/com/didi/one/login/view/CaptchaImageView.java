/*
 * Shows a captcha image fetched through LoginStore for the number given to setPhone, and fetches a
 * new one when the image or the refresh strip is tapped. getCaptcha keeps at most one request in
 * flight, using canGet and getAgain, which both callbacks reset before acting. A normal reply
 * replaces and recycles the held bitmap and calls the OnRefreshListener. Any other reply or a
 * failure keeps the current bitmap, loading a bundled default if there is none, and shows an error
 * toast.
 */
package com.didi.one.login.view;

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

public class CaptchaImageView extends LinearLayout implements View.OnClickListener {

    RelativeLayout relativeLayout;
    ImageView      imageView;
    LinearLayout   linearLayout;
    /**
     * Bitmap on screen, owned by this view: it is recycled when a normal reply replaces it or when
     * recycleBitmap is called.
     */
    Bitmap         mBitmap;
    /**
     * canGet is true only while no request is in flight; getAgain records that getCaptcha was
     * called while one was.
     */
    boolean        canGet   = true;
    boolean        getAgain;
    private OnRefreshListener mOnRefresh = null;

    /**
     * Sent with each captcha request, so setPhone must run before getCaptcha for the request to
     * carry the number; it stays null until then.
     */
    private String mPhone;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public CaptchaImageView(Context context) {
        super(context);
        initView();
    }

    public CaptchaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CaptchaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Passing this view as the root attaches the inflated children to it, so findViewById on
        // the returned view finds them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.one_login_layout_v_captcha_imageview, this);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_captcha);
        relativeLayout.setOnClickListener(this);
        imageView = (ImageView) view.findViewById(R.id.image_captcha);
        imageView.setOnClickListener(this);
        linearLayout = (LinearLayout) view.findViewById(R.id.ll_refresh);
        linearLayout.setOnClickListener(this);
    }


    public void setRefreshListener(OnRefreshListener onRefresh){
         this.mOnRefresh = onRefresh;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_refresh) {
            getCaptcha();
        } else if (id == R.id.image_captcha) {
            getCaptcha();
        }
    }

    public void getCaptcha() {
        // While a request runs (canGet false) a call sends nothing at once: the running reply is
        // dropped and a new request goes out when it comes, so the image shown is the server's last.
        if (!canGet) {
            getAgain = true;
            return;
        }
        // Both flags change before sending: later calls until a callback only set getAgain, and a
        // getAgain left from an earlier round cannot discard this reply.
        canGet = false;
        getAgain = false;

        LoginStore.getInstance().getCaptcha(getContext(), mPhone, "v5Login", LoginStore.getLat(), LoginStore.getLng(),
                new ResponseListener<BitmapDeserializer.BitmapWapper>() {
                                               @Override
                                               public void onSuccess(BitmapDeserializer.BitmapWapper response) {
                                                   // canGet is restored before the getAgain check so
                                                   // that the nested getCaptcha call can actually send.
                                                   canGet = true;
                                                   if (getAgain) {
                                                       getCaptcha();
                                                       return;
                                                   }
                                                   if (response != null && response.getmType() == BitmapDeserializer.BitmapWapper.TYPE_NORMAL) {
                                                       // The previous bitmap is recycled here because the
                                                       // field is about to drop its only reference held by
                                                       // this view.
                                                       if (mBitmap != null) mBitmap.recycle();
                                                       mBitmap = response.getmBitmap();
                                                       imageView.setImageBitmap(mBitmap);
                                                       if (mOnRefresh != null) {
                                                           mOnRefresh.onRefresh();
                                                       }
                                                   } else {
                                                       // A reply that is not TYPE_NORMAL keeps the last
                                                       // good image; the default is decoded only when
                                                       // nothing has been shown yet.
                                                       if (mBitmap == null) {
                                                           mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.one_login_img_captcha_default);
                                                       }
                                                       imageView.setImageBitmap(mBitmap);
                                                       ToastHelper.showShortError(getContext(), R.string.one_login_str_captcha_failed);
                                                   }
                                               }

                                               @Override
                                               public void onFail(Throwable reason) {
                                                   // Same order as onSuccess: free the slot, then
                                                   // resend if another call came in, else fall back to
                                                   // the current or default image.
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
                                           }
        );
    }

    public void recycleBitmap() {
        // Nulling the field means the next failure decodes the default again and the next success
        // does not recycle this bitmap a second time.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Only ever makes the refresh strip visible; its initial visibility comes from the inflated
     * layout.
     */
    public void setRefreshVisible() {
        linearLayout.setVisibility(View.VISIBLE);
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

}
