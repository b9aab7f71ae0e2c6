/*
 * A text field with a clear button: a RelativeLayout holds an EditText that fills its width and a
 * 24dip button laid over the field's right edge. The button shows only while the field has text,
 * and clicking it empties the field. Every constructor sets the caller's id, then calls initViews
 * and then bindListeners. That order matters because the listeners need the views, and the
 * button's layout rule points at the id. The delete icon is loaded once and shared by all
 * instances.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.common.UiUtils;
import cn.uc.gamesdk.util.AssetsCopier;

public class ClearableEditText extends RelativeLayout {

    private EditText editText;
    private ImageView clearButton;
    /**
     * Set as the EditText's id so the button can be aligned to it. It should not clash with other
     * ids inside this layout.
     */
    private int editId;

    /**
     * Static and loaded lazily, so every instance puts this same drawable object behind its
     * button.
     */
    private static BitmapDrawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle, int edId) {
        super(context, attrs, defStyle);
        this.editId = edId;
        initViews();
        bindListeners();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int edId) {
        super(context, attrs);
        this.editId = edId;
        initViews();
        bindListeners();
    }

    

    public ClearableEditText(Context context, int edId) {
        super(context);
        this.editId = edId;
        initViews();
        bindListeners();
    }

    private void initViews() {
        // Only the first instance reads the asset; later ones reuse the cached drawable.
        if (clearIcon == null) {
            clearIcon = AssetsCopier.loadBitmapDrawable(getContext(),"ucgamesdk/images/uc_delete.png");
        }

        // editText
        editText = new EditText(getContext());

        RelativeLayout.LayoutParams lpInputEt = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lpInputEt.setMargins(0, 0, 0, 0);
        lpInputEt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lpInputEt.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setLayoutParams(lpInputEt);
        // The id must be set here because the button's ALIGN_RIGHT rule below refers to it.
        editText.setId(editId);
        // A transparent background lets whatever is behind this layout show through the field.
        editText.setBackgroundColor(Color.TRANSPARENT);

        // clearButton
        clearButton = new ImageView(getContext());
        RelativeLayout.LayoutParams lpIV = new RelativeLayout.LayoutParams(UiUtils.dip2px(24),UiUtils.dip2px(24));
        lpInputEt.setMargins(0, 0, 0, 0);
        lpIV.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Puts the button's right edge on the field's right edge, so the button sits inside the
        // field.
        lpIV.addRule(RelativeLayout.ALIGN_RIGHT, editId);
        clearButton.setLayoutParams(lpIV);
        clearButton.setBackgroundDrawable(clearIcon);

        // add componenet
        addView(editText);
        // The button is added after the field, so it is drawn on top of it.
        addView(clearButton);
    }

    private void bindListeners() {
        if (editText == null || clearButton == null) {
            return;
        }

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the TextWatcher below, which hides the button again.
                editText.setText("");
            }
        });

        // default setting up.
        clearButton.setVisibility(View.GONE);

        TextWatcher tWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. A deletion gives 0 and hides
                // the button even when text remains. For example, deleting one character of "abc"
                // hides it here, then afterTextChanged shows it again because 2 characters are
                // left.
                if (count > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs last after each change, so its length check decides the button's final
                // visibility.
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        };

        editText.addTextChangedListener(tWatcher);
    }
    /**
     * Gives callers the inner field so they can read its text or add listeners.
     */
    public EditText getEditText() {
        return editText;
    }

}
