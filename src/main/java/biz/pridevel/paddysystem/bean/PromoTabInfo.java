package biz.pridevel.paddysystem.bean;

/**
 * Promotion data for one tab. Every value is kept as a String, as given, with no parsing or
 * validation. Callers outside the class read the public fields directly, because the getters and
 * setters are private.
 */
public final class PromoTabInfo {
	
	/**
	 * Flag character that may appear inside promoModOp. getPromoModOp strips it and
	 * isRivalsaEnabled tests for it, so both must use this same constant.
	 */
	private final static String rivalsaId = "R";
	
	int tabIndex;
	
	public String promoId;
	public String promoStar;
	public String promoSummary;
	public String promoDescr;
	
	private String promoTab;
	public String promoTipo;
	/**
	 * Private so that callers reach it only through getPromoModOp and isRivalsaEnabled, and never
	 * see the raw value with the flag still in it.
	 */
	private String promoModOp;
	public String promoPrezzo;
	public String promoSoglie;
	private String promoQntN;
	private String promoQntM;
	public String discount;
	public String discount_new;
	public String discount1;
	public String discount2;
	public String discount3;
	
	
	/**
	 * Stores every argument unchanged, nulls included. Arguments are positional and nearly all
	 * Strings, so two values passed in swapped order still compile.
	 */
	public PromoTabInfo(int tabIndex, String promoId, String promoStar,String promoSummary, String promoDescr, String promoTab,  String promoTipo,  String promoModOp,  String promoPrezzo,  String promoSoglie, String promoQntN,	String promoQntM, String discount, String discount_new, String discount1, String discount2, String discount3) {
		super();
		this.tabIndex = tabIndex;
		
		this.promoId = promoId;
		this.promoStar = promoStar;
		this.promoSummary = promoSummary;
		this.promoDescr = promoDescr;
		this.promoTab = promoTab;
		this.promoTipo = promoTipo;		
		this.promoModOp = promoModOp;
		this.promoPrezzo = promoPrezzo;
		this.promoSoglie = promoSoglie;
		this.promoQntN = promoQntN;
		this.promoQntM = promoQntM;
		this.discount = discount;
		this.discount_new = discount_new;
		this.discount1 = discount1;
		this.discount2 = discount2;
		this.discount3 = discount3;
	}


	/**
	 * @return the tabIndex
	 */
	private int getTabIndex() {
		return tabIndex;
	}

	/**
	 * @param tabIndex the tabIndex to set
	 */
	private void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * @return the promoId
	 */
	private String getPromoId() {
		return promoId;
	}

	/**
	 * @param promoId the promoId to set
	 */
	private void setPromoId(String promoId) {
		this.promoId = promoId;
	}

	/**
	 * @return the promoStar
	 */
	private String getPromoStar() {
		return promoStar;
	}

	/**
	 * @param promoStar the promoStar to set
	 */
	private void setPromoStar(String promoStar) {
		this.promoStar = promoStar;
	}

	/**
	 * @return the promoSummary
	 */
	private String getPromoSummary() {
		return promoSummary;
	}

	/**
	 * @param promoSummary the promoSummary to set
	 */
	private void setPromoSummary(String promoSummary) {
		this.promoSummary = promoSummary;
	}

	/**
	 * @return the promoDescr
	 */
	private String getPromoDescr() {
		return promoDescr;
	}

	/**
	 * @param promoDescr the promoDescr to set
	 */
	private void setPromoDescr(String promoDescr) {
		this.promoDescr = promoDescr;
	}

	/**
	 * @return the promoTab
	 */
	private String getPromoTab() {
		return promoTab;
	}

	/**
	 * @param promoTab the promoTab to set
	 */
	private void setPromoTab(String promoTab) {
		this.promoTab = promoTab;
	}

	/**
	 * @return the promoTipo
	 */
	private String getPromoTipo() {
		return promoTipo;
	}

	/**
	 * @param promoTipo the promoTipo to set
	 */
	private void setPromoTipo(String promoTipo) {
		this.promoTipo = promoTipo;
	}

	/**
	 * @return the promoModOp without the rivalsa flag
	 */
	public final String getPromoModOp() {
		// Removes every "R", not just the first one, and the match is case-sensitive. For example,
		// "XRR" becomes "X" while "Xr" stays "Xr". A null promoModOp throws NullPointerException
		// here, while isRivalsaEnabled returns false for it.
		return promoModOp.replace(rivalsaId, "");
	}
	
	/**
	 * @return whether the promoModOp carries the rivalsa flag
	 */
	public final boolean isRivalsaEnabled() {
		// Null counts as not enabled. An "R" anywhere in the string enables it.
		return promoModOp == null ? false : promoModOp.contains(rivalsaId);
	}

	/**
	 * @return the promoPrezzo
	 */
	private String getPromoPrezzo() {
		return promoPrezzo;
	}

	/**
	 * @param promoPrezzo the promoPrezzo to set
	 */
	private void setPromoPrezzo(String promoPrezzo) {
		this.promoPrezzo = promoPrezzo;
	}

	/**
	 * @return the promoSoglie
	 */
	private String getPromoSoglie() {
		return promoSoglie;
	}

	/**
	 * @param promoSoglie the promoSoglie to set
	 */
	private void setPromoSoglie(String promoSoglie) {
		this.promoSoglie = promoSoglie;
	}

	/**
	 * @return the promoQntN
	 */
	private String getPromoQntN() {
		return promoQntN;
	}

	/**
	 * @param promoQntN the promoQntN to set
	 */
	private void setPromoQntN(String promoQntN) {
		this.promoQntN = promoQntN;
	}

	/**
	 * @return the promoQntM
	 */
	private String getPromoQntM() {
		return promoQntM;
	}

	/**
	 * @param promoQntM the promoQntM to set
	 */
	private void setPromoQntM(String promoQntM) {
		this.promoQntM = promoQntM;
	}

	/**
	 * @return the discount
	 */
	private String getDiscount() {
		return discount;
	}

	/**
	 * @param discount the discount to set
	 */
	private void setDiscount(String discount) {
		this.discount = discount;
	}

	/**
	 * @return the discount_new
	 */
	private String getDiscountNew() {
		return discount_new;
	}

	/**
	 * @param discount_new the discount_new to set
	 */
	private void setDiscountNew(String discount_new) {
		this.discount_new = discount_new;
	}

	/**
	 * @return the discount1
	 */
	private String getDiscount1() {
		return discount1;
	}

	/**
	 * @param discount1 the discount1 to set
	 */
	private void setDiscount1(String discount1) {
		this.discount1 = discount1;
	}

	/**
	 * @return the discount2
	 */
	private String getDiscount2() {
		return discount2;
	}

	/**
	 * @param discount2 the discount2 to set
	 */
	private void setDiscount2(String discount2) {
		this.discount2 = discount2;
	}

	/**
	 * @return the discount3
	 */
	private String getDiscount3() {
		return discount3;
	}

	/**
	 * @param discount3 the discount3 to set
	 */
	private void setDiscount3(String discount3) {
		this.discount3 = discount3;
	}
	
	
}
