/*
 * Shows the "more" screen and lets a tapped view open PromoActivity, passing that view's content
 * description as the "code" extra.
 */
package tk.altelio.thirdeye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MoreActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * Finishes this screen whether or not PromoActivity started; code stays null when the view has
     * no content description.
     */
    public void promo(View view)
    {
    	String code = null;
    	if (view.getContentDescription() != null)
    		code = view.getContentDescription().toString();
    	try
		{
			Intent intent = new Intent(this, Class.forName(getPackageName() + ".PromoActivity"));
			intent.putExtra("code", code);
			startActivity(intent);
		}
		catch (Exception ex) {}
    	finish();
    }
    
    public void back(View view)
    {
    	finish();
    }
}
