package org.ocpsoft.prettytime.units;

public class Millennium extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Millennium() {
      this.b((long) (31556926000000.0));
   }

   @Override
   protected String d() {
      return "Millennium";
   }
}
