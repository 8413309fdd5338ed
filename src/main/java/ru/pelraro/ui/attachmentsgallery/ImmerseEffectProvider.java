/*
 * Supplies the immersive effect that a gallery page should use.
 */
package ru.pelraro.ui.attachmentsgallery;

import ru.pelraro.util.immerse.ImmerseEffect;

public interface ImmerseEffectProvider {

	ImmerseEffect getImmerseEffect();
}
