/*
 * Receives notice when a tween starts, finishes, or changes its values.
 */
package com.raldelio.apps.crazyhomelite;

interface TweenCallback {

	public void onTweenStarted();
	
	public void onTweenFinished();
	
	public void onTweenValueChanged(float startValue, float endValue);
}
