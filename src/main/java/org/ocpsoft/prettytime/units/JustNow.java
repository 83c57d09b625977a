package org.ocpsoft.prettytime.units;

public class JustNow extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public JustNow() {
      a(1000L * 60L);
   }

   @Override
   protected String d() {
      return "JustNow";
   }
}
