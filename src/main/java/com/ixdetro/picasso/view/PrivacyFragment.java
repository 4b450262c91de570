/*
 * Frameless dialog showing the privacy notice, with agree and disagree buttons and a red tappable
 * link to the privacy page. Button taps only call the PrivacyClick callback set by the host. The
 * dialog does not dismiss itself or do anything else here, and with no callback a tap has no
 * effect.
 */
package com.ixdetro.picasso.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.androidesk.R;

public class PrivacyFragment extends DialogFragment {

    private PrivacyClick privacyClick;

    public interface PrivacyClick{
        void agree();
        void disagree();
    }

    public void setPrivacyClick(PrivacyClick privacyClick) {
        this.privacyClick = privacyClick;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog frame and background; theme 0 keeps the one the style
        // picks.
        setStyle(STYLE_NO_FRAME, 0);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout parameters in the file are not applied
        // against container.
        View rootView = inflater.inflate(R.layout.privacy_dialog_fragment,null);
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
         rootView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(privacyClick!=null){
                    privacyClick.disagree();
                }
            }
        });

        rootView.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(privacyClick!=null){
                    privacyClick.agree();
                }
            }
        });

        TextView textView = rootView.findViewById(R.id.tv_superline);

        // characters 51..61 of the text are the privacy-policy link
        SpannableStringBuilder style = new SpannableStringBuilder(textView.getText().toString());
        style.setSpan(new ForegroundColorSpan(Color.RED), 51,61, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The clickable span opens the privacy page under the app host; it can only receive taps
        // once LinkMovementMethod is set below.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebActivity.launch(getActivity(), Const.URL.HOST + "/web_html/private.html", false);
            }
        },51,61,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);

    }
}
