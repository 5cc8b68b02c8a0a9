// Stand-in for the phone's display surface under Robolectric, whose SurfaceView holder has none:
// the holder hands out a Surface, as a laid-out SurfaceView does on a device.
package tk.altelio.shadows;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowPreviewSurfaceView extends ShadowSurfaceView
{
	private final SurfaceHolder holder = new FakeSurfaceHolder()
	{
		private final Surface surface = new Surface();

		@Override
		public Surface getSurface()
		{
			return surface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder()
	{
		return holder;
	}
}
