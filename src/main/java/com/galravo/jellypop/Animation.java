package com.galravo.jellypop;

/**
 * Easing functions in the (time, begin, change, duration) form: the value goes from begin at time
 * 0 to begin + change at the duration.
 */
public class Animation {
	/**
	 * Sets how far easeInBack first moves against change: (BACK_OVERSHOOT + 1) * t -
	 * BACK_OVERSHOOT stays negative until t passes about 0.63 of the duration.
	 */
	private static final double BACK_OVERSHOOT = 1.70158;

	/**
	 * Called once when the game is created. The easings are pure functions, so there is nothing
	 * to prepare.
	 */
	public static void init() {
	}

	public static float easeLinear(double t, double b, double c, double d) {
		return (float) (c * t / d + b);
	}

	public static float easeInQuad(double t, double b, double c, double d) {
		t /= d;
		return (float) (c * t * t + b);
	}

	public static float easeOutQuad(double t, double b, double c, double d) {
		// t becomes a fraction of the duration, so d must be above 0.
		t /= d;
		// The motion slows toward the end. Halfway through (t = 0.5) the value is already b +
		// 0.75c.
		return (float) (-c * t * (t - 2) + b);
	}

	public static float easeInBack(double t, double b, double c, double d) {
		t /= d;
		return (float) (c * t * t * ((BACK_OVERSHOOT + 1) * t - BACK_OVERSHOOT) + b);
	}

	public static float easeInOutElastic(double t, double b, double c, double d) {
		if (t <= 0)
			return (float) b;
		// t now runs from 0 to 2 over the duration, and the two halves meet at 1.
		t /= d / 2;
		if (t >= 2)
			return (float) (b + c);
		// The period of the swing is 0.45 of the duration.
		double p = d * 0.3 * 1.5;
		double s = p / 4;
		t -= 1;
		double wave = c * Math.sin((t * d - s) * (2 * Math.PI) / p);
		// t is now between -1 and 1. The first half swings around b and grows; the second swings
		// around b + c and dies out.
		if (t < 0)
			return (float) (-0.5 * Math.pow(2, 10 * t) * wave + b);
		return (float) (0.5 * Math.pow(2, -10 * t) * wave + c + b);
	}

	/**
	 * Goes from begin to begin + change at half the duration and back to begin at its end.
	 */
	public static float easeInOutZoom(double t, double b, double c, double d) {
		return (float) (b + c * Math.sin(Math.PI * t / d));
	}
}
