/*
 * Settings screen that lists toggles, a keep-alive delay field, language and font choices and a
 * key-mapping link, each starting from the current value in the Settings singleton.
 * handleItemAction writes a changed row back to Settings. For component size, font or language it
 * also reinitializes the screen and refreshes every screen through Navigator. The delay field is
 * checked and stored in isActivatable, and saveSettings runs when key -6 leaves the screen.
 */
package unnamed;

import java.util.Vector;

import com.vk.main.DeviceConfig;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;
import com.vk.main.Strings;

public final class SettingsScreen extends BaseScreen implements ItemHandler,
                                                         ActionListener
{
  private ItemList settingsList;
  /**
   * Each CheckableItem is tied to one Settings field in destroyItems and written back in
   * handleItemAction, which matches rows by identity, so these fields must point to the rows
   * currently in the list.
   */
  private CheckableItem showAnimation;
  private CheckableItem keepAlive;
  private CheckableItem loadLargePhotos;
  private CheckableItem bitmapFontSmall;
  private CheckableItem bitmapFontMedium;
  private CheckableItem systemFontSmall;
  private CheckableItem systemFontMedium;
  private CheckableItem systemFontLarge;
  private CheckableItem largeComponents;
  private CheckableItem soundEffects;
  private CheckableItem russianLanguage;
  private CheckableItem englishLanguage;
  private CheckableItem useHttps;
  private CheckableItem invisibleMode;
  /**
   * Row that opens KeyMappingScreen; it spans the full content width.
   */
  private SoftKey keyMapping;
  /**
   * Kind 16 identifies this field in onSelect and isActivatable.
   */
  private TextInputItem keepAliveDelay;
  /**
   * Last delay accepted by isActivatable, in seconds as text, or null until then. It outlives list
   * rebuilds and is shown in place of the stored value.
   */
  private String keepAliveDelayText;

  /**
   * Builds all rows afresh on each call from the current Settings values, so a rebuild after
   * refreshAll reflects a language, font or size change.
   */
  public void destroyItems()
  {
    super.destroyItems();
    M2CScreen screen = M2CScreen.getInstance();
    int[] bounds = screen.getContentBounds();
    Vector items = new Vector();

    // header "Network"
    items.addElement( ItemFactory.createHeader( Strings.localize( "Network" )
                                                        + ":" ) );

    // invisible mode
    invisibleMode = ItemFactory.createCheckItem( Strings.localize( "Invisible Mode" ),
                                              Settings.getInstance().showOnline,
                                              -1,
                                              this );
    // Tied to Settings.showOnline.
    items.addElement( invisibleMode );

    // load large photos
    loadLargePhotos = ItemFactory.createCheckItem( Strings.localize( "Load large photos" ),
                                              Settings.getInstance().autoLoad,
                                              -1,
                                              this );
    // Tied to Settings.autoLoad.
    items.addElement( loadLargePhotos );

    // use HTTPS (created but not shown in the list)
    useHttps = ItemFactory.createCheckItem( Strings.localize( "Use HTTPS" ),
                                            Settings.getInstance().notificationsEnabled,
                                            -1,
                                            this );

    // keep alive
    keepAlive = ItemFactory.createCheckItem( Strings.localize( "Keep alive" ),
                                             Settings.getInstance().soundEnabled,
                                             -1,
                                             this );
    // Tied to Settings.soundEnabled; its state also enables or disables the delay field below.
    items.addElement( keepAlive );

    // keep alive delay
    String delayText;
    // A delay accepted earlier takes precedence; otherwise delayMillis is shown in seconds, e.g.
    // 30000 becomes "30".
    if( keepAliveDelayText != null ) {
      delayText = keepAliveDelayText;
    } else {
      delayText = "" + (Settings.getInstance().delayMillis / 1000);
    }
    keepAliveDelay = ItemFactory.createSimpleLink( delayText,
                                    Strings.localize( "Keep alive delay" ) + " (" + Strings.localize( "sec" ) +  ")" + ":",
                                    16,
                                    this );
    keepAliveDelay.inputType = 1;
    // The delay can be edited only while keep alive is checked; handleItemAction keeps this in
    // step on toggle.
    keepAliveDelay.setEnabled( keepAlive.isChecked() );
    items.addElement( keepAliveDelay );

    // header "Interface"
    items.addElement( ItemFactory.createHeader( Strings.localize( "User Interface" )
                                                        + ":" ) );

    // show animation
    showAnimation = ItemFactory.createCheckItem( Strings.localize( "Show animation" ),
                                      Settings.getInstance().debugEnabled,
                                      -1,
                                      this );
    // Tied to Settings.debugEnabled and, on toggle, to the screen overlay.
    items.addElement( showAnimation );

    // large components
    largeComponents = ItemFactory.createCheckItem( Strings.localize( "Large components" ),
                                      Settings.getInstance().themeIndex == 1,
                                      -1,
                                      this );
    // Checked when themeIndex is 1; toggling writes 1 or 0.
    items.addElement( largeComponents );

    // sound effects
    soundEffects = ItemFactory.createCheckItem( Strings.localize( "Sound effects" ),
                                          Settings.getInstance().showImages,
                                          -1,
                                          this );
    // Tied to Settings.showImages.
    items.addElement( soundEffects );

    // header "Language"
    items.addElement( ItemFactory.createHeader( Strings.localize( "Language" )
                                                        + ":" ) );

    // language
    russianLanguage = ItemFactory.createCheckItem( Strings.localize( "Russian" ),
                                                   Settings.getInstance().languageIndex == 0,
                                                   0,
                                                   this );
    // Language rows carry their language index (0 or 1) as kind, and the row whose kind equals
    // languageIndex starts checked.
    items.addElement( russianLanguage );
    englishLanguage = ItemFactory.createCheckItem( Strings.localize( "English" ),
                                                   Settings.getInstance().languageIndex == 1,
                                                   1,
                                                   this );
    items.addElement( englishLanguage );

    // header "Font"
    items.addElement( ItemFactory.createHeader( Strings.localize( "Font" )
                                                        + ":" ) );

    // system font small
    systemFontSmall = ItemFactory.createCheckItem( Strings.localize( "System font small" ),
                                             Settings.getInstance().fontSize == 1,
                                             1,
                                             this );
    // Font rows carry their fontSize value, 1 to 5, as kind; handleItemAction stores that kind
    // directly.
    items.addElement( systemFontSmall );

    // system font medium
    systemFontMedium = ItemFactory.createCheckItem( Strings.localize( "System font medium" ),
                                             Settings.getInstance().fontSize == 2,
                                             2,
                                             this );
    items.addElement( systemFontMedium );

    // system font large
    systemFontLarge = ItemFactory.createCheckItem( Strings.localize( "System font large" ),
                                             Settings.getInstance().fontSize == 3,
                                             3,
                                             this );
    items.addElement( systemFontLarge );

    // bitmap font small
    bitmapFontSmall = ItemFactory.createCheckItem( Strings.localize( "Bitmap font small" ),
                                             Settings.getInstance().fontSize == 4,
                                             4,
                                             this );
    items.addElement( bitmapFontSmall );

    // bitmap font medium
    bitmapFontMedium = ItemFactory.createCheckItem( Strings.localize( "Bitmap font medium" ),
                                             Settings.getInstance().fontSize == 5,
                                             5,
                                             this );
    items.addElement( bitmapFontMedium );

    // key mapping
    keyMapping = new SoftKey( 0,
                              0,
                              bounds[2],
                              0,
                              1 );
    keyMapping.label.text = Strings.localize( "Key Mapping" );
    // Its activation is matched by identity against keyMapping in handleItemAction.
    keyMapping.listener = this;
    keyMapping.updateVisibility();
    keyMapping.onAction();
    items.addElement( keyMapping );

    // create list
    ListItem[] array = new ListItem[items.size()];
    items.copyInto( array );
    settingsList = new ItemList( bounds[0], // x
                                 bounds[1], // y
                                 bounds[2], // width
                                 bounds[3], // height
                                 4,
                                 array );
    addItem( settingsList );
  }

  public void onKeyEvent( final int keyCode ) {
    switch( keyCode ) {
      case -6: {
        // Settings are saved when -6 leaves the screen. After the switch, every key, -6 included,
        // still reaches the base handler.
        Settings.getInstance().saveSettings();
        Navigator.goBack( true );
      } break;
    } // switch
    super.onKeyEvent( keyCode );
  }

  public void onHide() {
    super.onHide();
  }

  public void onShow() {
    M2CScreen screen = M2CScreen.getInstance();
    screen.setSpriteVisible( false );
    screen.setKeyIcons( Command2.LEFT_ICON, 0 );
    // The title does not depend on state, so onShow can run again after a language change to
    // retitle the screen.
    screen.setTitle( Strings.localize( "Settings" ) );
    super.onShow();
  }

  /**
   * Matches the activated row by identity against the fields set in destroyItems; every path
   * returns true.
   */
  public boolean handleItemAction( ListItem item ) {
    if( item == null ) {
      Settings.getInstance().autoLoad = ( ( CheckableItem )null ).isChecked();
    } else if( item == showAnimation ) {
      Settings.getInstance().debugEnabled = showAnimation.isChecked();
      M2CScreen.getInstance().setOverlayEnabled( showAnimation.isChecked() );
    } else if( item == soundEffects ) {
      Settings.getInstance().showImages = soundEffects.isChecked();
    } else if( item == useHttps ) {
      Settings.getInstance().notificationsEnabled = useHttps.isChecked();
    } else if( item == largeComponents ) {
      // A size change reinitializes the screen and refreshes all screens so they rebuild at the
      // new size.
      Settings.getInstance().themeIndex = largeComponents.isChecked() ? 1 : 0;
      M2CScreen.getInstance().initScreen();
      Navigator.refreshAll();
    } else if(    item == bitmapFontMedium
               || item == bitmapFontSmall
               || item == systemFontSmall
               || item == systemFontMedium
               || item == systemFontLarge ) {
      // The row's kind becomes the new fontSize; fonts are reloaded before the screen is
      // reinitialized, so the rebuild uses them.
      Settings.getInstance().fontSize = item.kind;
      DeviceConfig.getInstance().loadFonts();
      M2CScreen.getInstance().initScreen();
      Navigator.refreshAll();
    } else if(    item == russianLanguage
               || item == englishLanguage ) {
      Settings.getInstance().languageIndex = item.kind;
      // Switches strings to the new language before the refresh, then calls onShow so this
      // screen's title and key icons use it too.
      Strings.setLanguage( item.kind );
      M2CScreen.getInstance().initScreen();
      Navigator.refreshAll();
      onShow();
    } else if( item == loadLargePhotos ) {
      Settings.getInstance().autoLoad = loadLargePhotos.isChecked();
    } else if( item == invisibleMode ) {
      Settings.getInstance().showOnline = invisibleMode.isChecked();
      // keepAlive() runs after the new value is stored, so it sees the change; the keep-alive
      // branch below does the same.
      VkApi.getInstance().keepAlive();
    } else if( item == keepAlive ) {
      Settings.getInstance().soundEnabled = keepAlive.isChecked();
      VkApi.getInstance().keepAlive();
      keepAliveDelay.setEnabled( keepAlive.isChecked() );
    } else if( item != null && item == keyMapping ) {
      Navigator.push( new KeyMappingScreen(), true );
    }
    return true;
  }

  public void onSelect( TextInputItem item ) {
    // When the delay field is selected, an accepted value replaces whatever text it holds.
    if( item.kind == 16 && keepAliveDelayText != null ) {
      keepAliveDelay.text = keepAliveDelayText;
      keepAliveDelay.refresh();
    }
  }

  public boolean isSelectable( TextInputItem item ) {
    return true;
  }

  public boolean isActivatable( TextInputItem item ) {
    // Accepts a positive whole number of seconds: "45" sets delayMillis to 45000, caches "45" and
    // calls keepAlive(). Zero or negative values change nothing, non-numeric text throws and is
    // logged, and the field is accepted in every case.
    if( item.kind == 16 ) {
      try {
        long value = Long.parseLong( item.text );
        if( value > 0 && value < Long.MAX_VALUE ) {
          Settings.getInstance().delayMillis = 1000 * value;
          keepAliveDelayText = "" + value;
          VkApi.getInstance().keepAlive();
        }
      } catch( Exception e ) {
        Log.error( "Exception: ", e );
      }
    }
    return true;
  }

}
