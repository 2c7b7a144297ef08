package com.jalrolix.mocha.module.keeng.listener;

/**
 * The music home screen, which handles every tap of its sections.
 */
public interface MusicHomeListener extends ItemClickListener {
}
