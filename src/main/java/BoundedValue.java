/**
 * Holds an integer clamped to the range 0 to maxValue and starting at maxValue; the constructor
 * keeps only maxValue and does not use the position or colour arguments.
 */
public final class BoundedValue {
   private int maxValue;
   private int value;

    public BoundedValue(int x, int y, int width, int height, int foreRed, int foreGreen, int foreBlue, int backRed, int backGreen, int backBlue, int maxValue) {
      this.maxValue = maxValue;
      value = this.maxValue;
    }
    
   public final void setValue(int value) {
      this.value = value;

      // Clamps at both ends, e.g. with maxValue 100, -5 is stored as 0 and 130 as 100.
      if (this.value < 0) {
         this.value = 0;
      }
      if (this.value > maxValue) {
         this.value = maxValue;
      }
   }
}
