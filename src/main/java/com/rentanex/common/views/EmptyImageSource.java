/*
 * An ImageSource that carries no data; equality is identity, since equals isn't overridden.
 */
package com.rentanex.common.views;

public final class EmptyImageSource implements ImageSource {
}
