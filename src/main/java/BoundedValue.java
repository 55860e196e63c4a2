public final class BoundedValue {
   private int maxValue;
   private int value;

    /**
     * Only maxValue is kept, and the value starts full.
     */
    public BoundedValue(int begin, int end, int delta, int increment, int decrement, int incrementDelta, int x1, int y1, int x2, int y2, int maxValue) {
      this.maxValue = maxValue;
      value = this.maxValue;
    }
    
   /**
    * Clamps into 0..maxValue, e.g. -5 becomes 0.
    */
   public final void setValue(int value) {
      this.value = value;

      if (this.value < 0) {
         this.value = 0;
      }
      if (this.value > maxValue) {
         this.value = maxValue;
      }
   }
}
