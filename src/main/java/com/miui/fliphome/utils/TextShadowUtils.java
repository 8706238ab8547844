/*
 * Gives a TextView a blurred drop shadow sized to its laid-out text, but only when the context
 * supports blur. drawTextBlurShadow measures the text with getTextBound and picks a vertical
 * offset from the text color. It then passes the color, offsets, radius and bounds to View's
 * setDynamicShadow by reflection.
 */
package com.miui.fliphome.utils;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

public class TextShadowUtils {
   public static void drawTextBlurShadow(TextView textView, float top) {
      if(textView != null && BlurColorUtil.isSupportBlur(textView.getContext())) {
         int currentTextColor = textView.getCurrentTextColor();
         int shadowColor = Color.argb(80, 0, 0, 0);
         // -16777216 is 0xFF000000, opaque black. Black text gets no vertical offset and any other
         // RGB gets 35, whatever the alpha.
         float vOffset = isSameColorWithOutAlpha(-16777216, currentTextColor)?0.0F:35.0F;
         float[] bounds = getTextBound(textView, textView.getText().toString());
         RectF textRect = new RectF(0.0F, 0.0F, bounds[0], bounds[1]);
         ReflectUtils.invoke(View.class, textView, "setDynamicShadow", Void.TYPE, new Class[]{Integer.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, RectF.class}, new Object[]{Integer.valueOf(shadowColor), Float.valueOf(0.0F), Float.valueOf(top), Float.valueOf(vOffset), Float.valueOf(5.0F), textRect});
      }

   }

   private static boolean isSameColorWithOutAlpha(int sourceColor1, int sourceColor2) {
      // Forces both alphas to 255 so only RGB is compared.
      return Color.argb(255, Color.red(sourceColor1), Color.green(sourceColor1), Color.blue(sourceColor1)) == Color.argb(255, Color.red(sourceColor2), Color.green(sourceColor2), Color.blue(sourceColor2));
   }

   public static float[] getTextBound(TextView view, String string) {
      float fontWidth = 0.0F;
      float[] fontBound = new float[2];
      if(view == null || view.getLineCount() <= 0) {
         fontBound[0] = 0.0F;
         fontBound[1] = 0.0F;
         return fontBound;
      } else {
         Layout layout = view.getLayout();

         int fontHeight;
         for(fontHeight = 0; fontHeight < view.getLineCount(); ++fontHeight) {
            fontWidth = Math.max(fontWidth, layout.getLineWidth(fontHeight));
         }

         fontHeight = layout.getLineBottom(layout.getLineCount() - 1) - layout.getLineTop(0);
         fontBound[0] = fontWidth;
         fontBound[1] = (float)fontHeight;
         return fontBound;
      }
   }
}
