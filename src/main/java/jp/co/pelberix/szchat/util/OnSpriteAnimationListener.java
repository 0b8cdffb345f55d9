/*
 * Start and finish callbacks for SpriteAnimation's background sprite loading.
 */
package jp.co.pelberix.szchat.util;

public interface OnSpriteAnimationListener {
    public void onStartLoadSprite();
    public void onFinishLoadSprite();
}
