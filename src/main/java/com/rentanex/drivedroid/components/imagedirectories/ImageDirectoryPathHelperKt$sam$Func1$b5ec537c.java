/*
 * Adapts a Kotlin Function1 to RxJava's Func1: call passes its argument to invoke and returns the
 * result unchanged, with raw, unchecked types.
 */
package com.rentanex.drivedroid.components.imagedirectories;

import kotlin.jvm.functions.Function1;

import rx.functions.Func1;

final class ImageDirectoryPathHelperKt$sam$Func1$b5ec537c implements Func1 {
   private final Function1 function;

   ImageDirectoryPathHelperKt$sam$Func1$b5ec537c(Function1 function) {
      this.function = function;
   }

   @Override
   public final Object call(Object value) {
      return this.function.invoke(value);
   }
}
