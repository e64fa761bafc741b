/*
 * Bottom panel for free-text annotation style, with a typeface tab (bold, italic and three font
 * names) and a font tab (color, opacity and size). Each change is written into the static fields
 * of AnnotDefaultConfig. notifyAnnotationChanged then posts a "Set_Annotation_Attr" event whose
 * bean is built from all those fields, so receivers always get the whole current style. Callers
 * open the panel with showAtTab, which first copies bold and italic from the config into the icon
 * state. The chosen typeface index is static, so it is shared across instances and read by the
 * list adapter.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.annotation.bean.KMPDFFreetextAnnotationBean;
import com.briribex.kmpdfkit.utlis.KMPDFFontUtil;
import com.briribex.pdfreader.screen.kmreader.configs.AnnotDefaultConfig;
import com.briribex.pdfreader.screen.kmreader.view.adapter.ColorListAdapter;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.MarkerPenCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.SimpleSeekBarListener;
import com.briribex.pdfreader.screen.kmreader.view.listener.TabSelectedListener;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

public class FreeTextPopupWindow extends BasePopupWindow
    implements MarkerPenCallback {

  private RelativeLayout popupRoot;

  private TabLayout menuTabs;
  private LinearLayout typefaceLayout;
  private ImageButton boldButton, italicButton;
  private ListView typefaceList;
  private RelativeLayout fontLayout;  // Includes colorList, alphaBar, alphaValue, sizeBar, sizeValue
  private RecyclerView colorList;
  private SeekBar alphaBar;
  private TextView alphaValue;
  private SeekBar sizeBar;
  private TextView sizeValue;

  /**
   * Shared by every instance. findViews hands this same array to the adapter before initData fills
   * it, and the list still shows the names because the adapter keeps the reference rather than a
   * copy.
   */
  private static String[] typefaceNames = new String[3];
  /**
   * Drive only the button icons. They are flipped together with the config flags and resynced from
   * the config in showAtTab.
   */
  private boolean boldEnabled;
  private boolean italicEnabled;
  /**
   * Static and defaulting to 0, so the first typeface (Courier in resolveTypefaceName) is selected
   * until the user picks another. TypefaceAdapter reads it to place the check mark.
   */
  private static int selectedTypefaceIndex;
  private TypefaceAdapter typefaceAdapter;
  private ColorListAdapter colorAdapter;

  private View anchorView;

  public FreeTextPopupWindow(Context context, View anchor) {
    super(context);
    this.setAnimationStyle(R.style.popwindow_anim_style);
    // Replaces the WRAP_CONTENT width set by the base constructor, so the panel spans the screen.
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    // Assigned only after super() has run the hooks, so it is used only later, by showAtTab.
    this.anchorView = anchor;
  }

  @Override
  protected View createContentView(LayoutInflater layoutInflater) {
    View contentView = layoutInflater.inflate(R.layout.popupwindow_freetext, null);
    return contentView;
  }

  @Override
  protected void findViews() {
    this.popupRoot = (RelativeLayout) this.contentView.findViewById(R.id.id_freeText_popupWindow);
    this.menuTabs = (TabLayout) this.contentView.findViewById(R.id.id_freeText_menu_tabLayout);

    this.typefaceLayout = (LinearLayout) this.contentView.findViewById(R.id.id_freeText_typeface_layout);
    this.boldButton = (ImageButton) this.contentView.findViewById(R.id.id_freeText_typeface_blod);
    this.italicButton = (ImageButton) this.contentView.findViewById(R.id.id_freeText_typeface_italic);
    this.typefaceList = (ListView) this.contentView.findViewById(R.id.id_freeText_typeface_list);

    this.fontLayout = (RelativeLayout) this.contentView.findViewById(R.id.id_freeText_font_layout);
    this.colorList = (RecyclerView) this.contentView.findViewById(R.id.id_freeText_font_color_choose_lv);
    this.alphaBar = (SeekBar) this.contentView.findViewById(R.id.id_freeText_font_alpha_bar);
    this.alphaValue = (TextView) this.contentView.findViewById(R.id.id_freeText_font_alpha_value);
    this.sizeBar = (SeekBar) this.contentView.findViewById(R.id.id_freeText_font_size_bar);
    this.sizeValue = (TextView) this.contentView.findViewById(R.id.id_freeText_font_size_value);

    // Init current value for alpha and size.
    alphaBar.setProgress((int) (AnnotDefaultConfig.freetextAlpha * (100 / 255.0) + 0.5));
    // The config stores alpha as 0 to 255 and the bar shows a percentage. For example, 128 *
    // 100/255 = 50.2, and adding 0.5 then truncating gives 50.
    alphaValue.setText(String.valueOf((int) (AnnotDefaultConfig.freetextAlpha * (100 / 255.0) + 0.5) + "%"));
    // The bar is zero-based: size 12 sits at progress 11.
    sizeBar.setProgress(AnnotDefaultConfig.freetextSize - 1);
    sizeValue.setText(String.valueOf(AnnotDefaultConfig.freetextSize));

    colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    colorList.setItemAnimator(new DefaultItemAnimator());
    // Preselects the color saved by selectColor, so reopening keeps the last choice highlighted.
    colorAdapter = new ColorListAdapter(AnnotDefaultConfig.colors);
    colorAdapter.setSelectedIndex(AnnotDefaultConfig.freetextColorIndex);
    colorList.setAdapter(colorAdapter);

    // Built before initData fills typefaceNames. See the field comment.
    typefaceAdapter = new TypefaceAdapter(this.context, typefaceNames);
    typefaceList.setAdapter(typefaceAdapter);
  }

  @Override
  protected void initData() {
    // Tab order must match showTabContent: position 0 is the typeface tab and 1 is the font tab.
    String[] tabTitles = {
        context.getString(R.string.freetext_typeface_tab),
        context.getString(R.string.freetext_font_tab)
    };
    for (int i=0; i<tabTitles.length; i++) {
      menuTabs.addTab(menuTabs.newTab().setText(tabTitles[i]));
    }

    typefaceNames[0] = context.getString(R.string.freetext_typeface_name_one);
    typefaceNames[1] = context.getString(R.string.freetext_typeface_name_two);
    typefaceNames[2] = context.getString(R.string.freetext_typeface_name_three);
  }

  @Override
  protected void bindListeners() {
    // Clicks on the tab layout fall through to the default branch of onViewClicked, which still
    // refreshes the icons and posts the current style.
    this.menuTabs.setOnClickListener(this);
    this.menuTabs.addOnTabSelectedListener(new TabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        // Only a change of tab arrives here. Reselecting the current tab does not call
        // onTabSelected.
        showTabContent(tab.getPosition());
      }
    });

    this.colorAdapter.setListener((position) -> selectColor(position));

    // These listeners are attached after findViews has set the initial progress, so setup posts no
    // events. fromUser is not checked, so any later setProgress call would post one.
    this.alphaBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        alphaValue.setText(progress + "%");
        // Modify value between [0, 255]
        AnnotDefaultConfig.freetextAlpha = (int) (progress * 255.0f / 100.0f + 0.5f);
        // Inverse of the mapping in findViews: progress 50 gives (int)(127.5 + 0.5) = 128, which
        // maps back to 50%.
        notifyAnnotationChanged();
      }
    });

    this.sizeBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Progress 0 gives size 1, matching the minus one in findViews.
        sizeValue.setText((progress + 1) + "");
        // 0 based
        AnnotDefaultConfig.freetextSize = progress + 1;
        notifyAnnotationChanged();
      }
    });

    this.boldButton.setOnClickListener(this);
    this.italicButton.setOnClickListener(this);

    typefaceList.setOnItemClickListener((parent, view, position, id) -> onTypefaceSelected(parent, view, position, id));
  }

  /**
   * Saves both the color value and its index, so the adapter can preselect it the next time the
   * panel opens. The index must be within AnnotDefaultConfig.colors.
   */
  private void selectColor(int index) {
    AnnotDefaultConfig.freetextColor = AnnotDefaultConfig.colors[index];
    AnnotDefaultConfig.freetextColorIndex = index;
    notifyAnnotationChanged();
  }

  /**
   * The position becomes the static index. resolveTypefaceName maps it to a font name, and
   * KMPDFFontUtil gives the Typeface used for drawing. notifyDataSetChanged redraws the list so
   * the check mark moves.
   */
  private void onTypefaceSelected(AdapterView<?> parent, View view, int position, long id) {
    selectedTypefaceIndex = position;
    AnnotDefaultConfig.freetextFontName = resolveTypefaceName();
    AnnotDefaultConfig.freetextTypeface = KMPDFFontUtil.getInnerTypeface(context, AnnotDefaultConfig.freetextFontName);
    typefaceAdapter.notifyDataSetChanged();
    notifyAnnotationChanged();
  }

  /**
   * Positions other than 0 and 1 leave both sections as they are.
   */
  private void showTabContent(int position) {
    switch (position) {
      case 0:
        typefaceLayout.setVisibility(View.VISIBLE);
        fontLayout.setVisibility(View.GONE);
        break;
      case 1:
        typefaceLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.VISIBLE);
        break;
    }
  }

  @Override
  protected void onViewClicked(View view) {
    switch (view.getId()) {

      case R.id.id_freeText_typeface_blod:
        // Flips the icon flag and the config flag together. The two stay in step because showAtTab
        // copies the config into the local flags on each opening.
        boldEnabled = !boldEnabled;
        AnnotDefaultConfig.freetextBold = !AnnotDefaultConfig.freetextBold;
        AnnotDefaultConfig.freetextFontName = resolveTypefaceName();
        AnnotDefaultConfig.freetextTypeface = KMPDFFontUtil.getInnerTypeface(context, AnnotDefaultConfig.freetextFontName);
        break;

      case R.id.id_freeText_typeface_italic:
        italicEnabled = !italicEnabled;
        AnnotDefaultConfig.freetextItalic = !AnnotDefaultConfig.freetextItalic;
        AnnotDefaultConfig.freetextFontName = resolveTypefaceName();
        AnnotDefaultConfig.freetextTypeface = KMPDFFontUtil.getInnerTypeface(context, AnnotDefaultConfig.freetextFontName);
        break;

      default:
        break;
    }
    updateStyleButtons();
    notifyAnnotationChanged();
  }

  /**
   * index must name an existing tab (0 or 1), or getTabAt returns null. showTabContent is called
   * directly because selecting the tab that is already selected does not fire onTabSelected.
   */
  public void showAtTab(int index) {
    boldEnabled = AnnotDefaultConfig.freetextBold;
    italicEnabled = AnnotDefaultConfig.freetextItalic;
    updateStyleButtons();

    TabLayout.Tab tab = menuTabs.getTabAt(index);
    tab.select();
    showTabContent(index);
    this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
  }

  /**
   * Builds the bean from the current config fields, so every change sends the whole style, not
   * just the field that changed.
   */
  private void notifyAnnotationChanged() {
    KMPDFFreetextAnnotationBean freetextBean = new KMPDFFreetextAnnotationBean(
        "",
        AnnotDefaultConfig.freetextColor,
        AnnotDefaultConfig.freetextSize,
        AnnotDefaultConfig.freetextAlpha,
        AnnotDefaultConfig.freetextFontName,
        AnnotDefaultConfig.freetextBold,
        AnnotDefaultConfig.freetextItalic
    );
    EventBusHelper.getInstance().post(new MessageEvent<>("Set_Annotation_Attr", freetextBean));
  }

  private void updateStyleButtons() {
    if (boldEnabled) {
      boldButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.font_ic_bold_sel));
    } else {
      boldButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.font_ic_bold_nor));
    }

    if (italicEnabled) {
      italicButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.font_ic_italic_sel));
    } else {
      italicButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.font_ic_italic_nor));
    }
  }

  /**
   * Maps the shared index to one of the standard PDF base font names. Any index outside 0 to 2
   * gives Helvetica. Bold and italic are not part of the name; they go into the bean separately.
   */
  private String resolveTypefaceName() {
    switch (selectedTypefaceIndex) {
      case 0:
        return "Courier";
      case 1:
        return "Helvetica";
      case 2:
        return "Times-Roman";
      default:
        return "Helvetica";
    }
  }

  @Override
  public MarkerPenCallback setCallback(AnnotationCallback callback) {
    return null;
  }

  /**
   * Static nested adapter. It reads the outer static selectedTypefaceIndex to decide which row
   * shows the check mark.
   */
  static class TypefaceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private String[] typefaces;

    public TypefaceAdapter(Context context, String[] typefaces) {
      this.context = context;
      this.typefaces = typefaces;
      this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
      return typefaces.length;
    }

    @Override
    public Object getItem(int position) {
      return typefaces[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Recycled rows keep their holder in the view tag, so the child views are found only once per
     * inflated row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TypefaceViewHolder holder = null;
      if (convertView == null) {
        holder = new TypefaceViewHolder();
        convertView = inflater.inflate(R.layout.item_typeface_list, null);
        holder.nameView = (TextView) convertView.findViewById(R.id.id_typeface_list_name);
        holder.checkView = (ImageView) convertView.findViewById(R.id.id_typeface_list_selected);
        convertView.setTag(holder);
      } else {
        holder = (TypefaceViewHolder) convertView.getTag();
      }
      holder.nameView.setText(typefaces[position]);
      // Every row sets the check view either way, so a recycled row never keeps a stale check
      // mark.
      if (selectedTypefaceIndex == position) {
        holder.checkView.setVisibility(View.VISIBLE);
      } else {
        holder.checkView.setVisibility(View.GONE);
      }
      return convertView;
    }

    class TypefaceViewHolder {
      TextView nameView;
      ImageView checkView;
    }
  }
}
