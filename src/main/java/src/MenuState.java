/*
 * Refreshes the current menu screen from CareerWorld's shared state. One menu id rebuilds and
 * re-filters its item list, while other ids either lay out a text page or replace their items with
 * icons, and focusMode always ends at 1.
 */
package src;

public final class MenuState {
   public static void updateMenu(boolean skipRebuild) {
      if(CareerWorld.menuId == "menu11") {
         if(CareerWorld.subMenuId == null && !skipRebuild) {
            CareerWorld.buildItems();
            CareerWorld.updateVisibility();
         }
      } else {
         boolean isText = false;

         try {
            // A first entry starting with '$' marks a text page.
            if(((String)Translations.strings.get(CareerWorld.menuId + "_1")).charAt(0) == '$') {
               isText = true;
            }
         } catch (Exception e) {
            // Missing entry: treated as an ordinary menu.
         }

         if(isText) {
            CareerWorld.layoutText();
         } else if(CareerWorld.subMenuId == null && !skipRebuild) {
            for(int index = 0; index < CareerWorld.items.size(); ++index) {
               CareerWorld.removeItem((BackdropPanel)CareerWorld.items.elementAt(0));
            }

            // focusMode is held at 2 only while the icons are built and is set back to 1 at the
            // end.
            CareerWorld.focusMode = 2;

            CareerWorld.buildIcons();
         }
      }

      CareerWorld.focusMode = 1;
   }
}
