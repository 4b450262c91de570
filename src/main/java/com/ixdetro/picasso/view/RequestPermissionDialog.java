/*
 * Frameless dialog explaining a permission request, whose single button calls the OnNextClick
 * callback set by the host. The dialog itself neither asks for the permission nor dismisses
 * itself, and without a callback the button does nothing.
 */
package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.androidesk.R;

public class RequestPermissionDialog extends DialogFragment {

    private OnNextClick onNextClick;

    public static final String PermissionKey = "PermissionKey";

    public interface OnNextClick{
        void onNext();
    }

    public void setOnNextClick(OnNextClick onNextClick) {
        this.onNextClick = onNextClick;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME,0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container when container is non-null.
        return inflater.inflate(R.layout.dialog_ad_permission,container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is wired after the view exists, so a callback set any time before the tap
        // is used.
        View requestButton = view.findViewById(R.id.bt_request);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onNextClick!=null){
                    onNextClick.onNext();
                }

            }
        });
    }
}
