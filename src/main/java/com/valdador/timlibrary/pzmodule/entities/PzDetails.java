/*
 * JPA entity for one row of PM_P0023PzDetails, linked many-to-one to a Pz through PZ_ID. Quantity,
 * price and value are kept as text: both value-taking constructors turn blank texts into empty
 * strings and a blank quantity or price into 0.0, parse both as Double, store their Double text
 * forms and set wartosc to price times quantity rounded to two places by P0023GetData.round.
 * Setters store what they are given and never recompute wartosc.
 */
package com.valdador.timlibrary.pzmodule.entities;

import com.valdador.timlibrary.util.P0023.P0023GetData;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "PM_P0023PzDetails")
public class PzDetails {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PM_P0023PZDETAILS_ID_SEQ")
	@SequenceGenerator(name = "PM_P0023PZDETAILS_ID_SEQ", sequenceName = "PM_P0023PZDETAILS_ID_SEQ")
	private Long id;

	@Column
	private String nrDokumentuLong;

	@Column
	private String nrPzWstepnego;

	@Column
	private String nrIndeksu;

	@Column
	private String nrZamowienia;

	@Column
	private String liniaZamowienia;
	
	@Column
	private String cena;

	@Column
	private String ilosc;
	
	@Column
	private String nazwaTowaru;
	
	/**
	 * Primitive, so the no-arg constructor leaves it false.
	 */
	@Column
	private boolean podlaczona;
	
	@Column
	private String wartosc;
	
	@Column
	private String rowid;

	/**
	 * Owning side of Pz.pzDetails; setting it does not add this row to the Pz list.
	 */
	@ManyToOne
	@JoinColumn(name = "PZ_ID", referencedColumnName = "pzId")
	private Pz pzId;

	/**
	 * Used by JPA; every text field, wartosc included, starts null.
	 */
	public PzDetails() {

	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNrDokumentuLong() {
		return nrDokumentuLong;
	}

	public void setNrDokumentuLong(String nrDokumentuLong) {
		this.nrDokumentuLong = nrDokumentuLong;
	}

	public String getNrIndeksu() {
		return nrIndeksu;
	}

	public void setNrIndeksu(String nrIndeksu) {
		this.nrIndeksu = nrIndeksu;
	}

	public String getNrZamowienia() {
		return nrZamowienia;
	}

	public void setNrZamowienia(String nrZamowienia) {
		this.nrZamowienia = nrZamowienia;
	}

	public String getLiniaZamowienia() {
		return liniaZamowienia;
	}

	public void setLiniaZamowienia(String liniaZamowienia) {
		this.liniaZamowienia = liniaZamowienia;
	}

	public String getIlosc() {
		return ilosc;
	}

	public void setIlosc(String ilosc) {
		this.ilosc = ilosc;
	}

	public String getWartosc() {
		return wartosc;
	}

	public void setWartosc(String wartosc) {
		this.wartosc = wartosc;
	}

	public String getCena() {
		return cena;
	}

	public void setCena(String cena) {
		this.cena = cena;
	}

	public String getNazwaTowaru() {
		return nazwaTowaru;
	}

	public void setNazwaTowaru(String nazwaTowaru) {
		this.nazwaTowaru = nazwaTowaru;
	}

	public boolean isPodlaczona() {
		return podlaczona;
	}

	public void setPodlaczona(boolean podlaczona) {
		this.podlaczona = podlaczona;
	}
	
	public Pz getPzId() {
		return pzId;
	}

	public void setPzId(Pz pzId) {
		this.pzId = pzId;
	}

	/**
	 * Example: ilosc 4 and cena 2.5 store 4.0 and 2.5 and pass 10.0 to round with two places. A
	 * quantity or price that is still not a number after these adjustments, such as abc, makes
	 * Double.valueOf throw NumberFormatException.
	 */
	public PzDetails(String rowId, String nrPz, String nrDokumentuLong, String nrIndeksu, String nrZamowienia,
			String liniaZamowienia, String ilosc, String cena, String nazwaTowaru, boolean podlaczona, Pz pzId) {
		if (StringUtils.isBlank(rowId)) {
			rowId = "";
		}
		this.rowid = rowId;
		if (StringUtils.isBlank(nrPz)) {
			nrPz = "";
		}
		this.nrPzWstepnego = nrPz;
		if (StringUtils.isBlank(nrDokumentuLong)) {
			nrDokumentuLong = "";
		}
		this.nrDokumentuLong = nrDokumentuLong;
		if (StringUtils.isBlank(nrIndeksu)) {
			nrIndeksu = "";
		}
		this.nrIndeksu = nrIndeksu;
		if (StringUtils.isBlank(nrZamowienia)) {
			nrZamowienia = "";
		}
		this.nrZamowienia = nrZamowienia;
		if (StringUtils.isBlank(liniaZamowienia)) {
			liniaZamowienia = "";
		}
		this.liniaZamowienia = liniaZamowienia;
		// A blank quantity becomes 0.0, so the product passed to round is 0 whatever the price.
		if (StringUtils.isBlank(ilosc)) {
			ilosc = "0.0";
		}
		this.ilosc = ilosc;
		
		if (StringUtils.isBlank(cena)) {
			cena = "0.0";
		}
		this.cena = cena;
		if (StringUtils.isBlank(nazwaTowaru)) {
			nazwaTowaru = "";
		}
		this.nazwaTowaru = nazwaTowaru;
		this.podlaczona = podlaczona;
		if (StringUtils.isBlank(ilosc)) {
			ilosc = "0.0";
		}
		Double iloscF = Double.valueOf(ilosc);
		this.ilosc = String.valueOf(iloscF);
		 // Only the price loses its commas: 1,250.5 parses as 1250.5, while a comma used as
		 // decimal mark turns 12,5 into 125. A comma in the quantity reaches Double.valueOf
		 // unchanged.
		 cena = cena.replace(",", "");
		Double cenaF = Double.valueOf(cena);
		this.cena = String.valueOf(cenaF);
		// A null Pz leaves the field null, the same result as the ten-argument constructor.
		if(pzId != null){
			this.pzId = pzId;
		}
		// cena 1,250.5 and ilosc 2 give 2501.0 before rounding.
		Double wartoscF = cenaF * iloscF;
		this.wartosc = String.valueOf(P0023GetData.round(wartoscF, 2));
		
	}
	
	/**
	 * Same normalisation and value rule as the other constructor but with no Pz link; the quantity
	 * is parsed before the price is checked, so a bad quantity fails first.
	 */
	public PzDetails(String rowId, String nrPz, String nrDokumentuLong, String nrIndeksu, String nrZamowienia,
			String liniaZamowienia, String ilosc, String cena, String nazwaTowaru, boolean podlaczona) {
		if (StringUtils.isBlank(rowId)) {
			rowId = "";
		}
		this.rowid = rowId;
		if (StringUtils.isBlank(nrPz)) {
			nrPz = "";
		}
		this.nrPzWstepnego = nrPz;
		if (StringUtils.isBlank(nrDokumentuLong)) {
			nrDokumentuLong = "";
		}
		this.nrDokumentuLong = nrDokumentuLong;
		if (StringUtils.isBlank(nrIndeksu)) {
			nrIndeksu = "";
		}
		this.nrIndeksu = nrIndeksu;
		if (StringUtils.isBlank(nrZamowienia)) {
			nrZamowienia = "";
		}
		this.nrZamowienia = nrZamowienia;
		if (StringUtils.isBlank(liniaZamowienia)) {
			liniaZamowienia = "";
		}
		this.liniaZamowienia = liniaZamowienia;
		if (StringUtils.isBlank(ilosc)) {
			ilosc = "0.0";
		}
		Double iloscD = Double.valueOf(ilosc);
		this.ilosc = String.valueOf(iloscD);
		
		if (StringUtils.isBlank(cena)) {
			cena = "0.0";
		}
		 cena = cena.replace(",", "");
		if (StringUtils.isBlank(nazwaTowaru)) {
			nazwaTowaru = "";
		}
		this.nazwaTowaru = nazwaTowaru;
		this.podlaczona = podlaczona;
		Double cenaD = Double.valueOf(cena);
		this.cena = String.valueOf(cenaD);
		
		// The product comes from the parsed Doubles, so 0.1 times 3 is 0.30000000000000004 before
		// rounding to two places.
		Double wartoscD = cenaD * iloscD;
		this.wartosc = String.valueOf(P0023GetData.round(wartoscD, 2));
	}

	public String getNrPzWstepnego() {
		return nrPzWstepnego;
	}

	public void setNrPzWstepnego(String nrPzWstepnego) {
		this.nrPzWstepnego = nrPzWstepnego;
	}

	public String getRowid() {
		return rowid;
	}

	public void setRowid(String rowid) {
		this.rowid = rowid;
	}
}
