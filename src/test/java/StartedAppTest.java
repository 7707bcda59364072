/*
 * Subclasses use the app field, a window started without saved settings, and place sample points
 * on the circle with the degree helpers.
 */
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

// 各テストの前に RefractApplication.main で起動し、後で閉じる
public abstract class StartedAppTest {

	protected RunningApp app;

	@BeforeEach
	void start() throws Exception {
		app = RunningApp.start(null);
	}

	@AfterEach
	void close() throws Exception {
		app.close();
	}

	// 度で与える sin と cos
	protected static double sin(double deg) {
		return Math.sin(Math.toRadians(deg));
	}

	protected static double cos(double deg) {
		return Math.cos(Math.toRadians(deg));
	}
}
