/*
 * Interface languages, each with an int code; UIConfig defaults to ITALIANO.
 */
package mm.adventuro.ui.enums;

public enum Language
{
   ITALIANO(0),
   INGLESE(1);

   private Language(int code)
   {
      this.code = code;
   }

   private int code;
}
