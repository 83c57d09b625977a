package org.ocpsoft.prettytime.units;

public class Millisecond extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Millisecond() {
      this.b(1);
   }

   @Override
   protected String d() {
      return "Millisecond";
   }
}
