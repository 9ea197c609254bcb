package frame.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/** Holds and drives a piece of a screen's views (a tab bar ...); it handles their clicks. */
public class BaseViewHandler implements View.OnClickListener {

    protected Context context;

    public BaseViewHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
    }

    public void openActivity(Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /** Closes the screen this part belongs to. */
    public void close() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void finishAll() {
        close();
    }
}
