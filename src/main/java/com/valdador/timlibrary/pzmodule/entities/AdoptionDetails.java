/*
 * JPA entity for table PM_P0023AdoptionDetails: a sequence-generated id, five text columns and a
 * many-to-one link to Pz through the PZ_ID column. This class holds the foreign key for
 * Pz.adoptionDetails, so a row is tied to its Pz only when setPzId is called before saving.
 */
package com.valdador.timlibrary.pzmodule.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

@Entity
@Table(name = "PM_P0023AdoptionDetails")
public class AdoptionDetails {
	
	/**
	 * No allocationSize is given, so the JPA default of 50 applies and stored ids need not be
	 * consecutive.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PM_Adoption_Details_ID_SEQ")
	@SequenceGenerator(name = "PM_Adoption_Details_ID_SEQ", sequenceName = "PM_Adoption_Details_ID_SEQ")
	private Long id;

	@Column
	private String nbr;
	
	@Column
	private String receiver;
	
	@Column
	private String line;
	
	@Column
	private String element;
	
	/**
	 * Stays null unless set through setEndedPzNumber; neither constructor fills it.
	 */
	@Column
	private String endedPzNumber;
	
	@ManyToOne
	@JoinColumn(name = "PZ_ID", referencedColumnName = "pzId")
	private Pz pzId;
	
	public AdoptionDetails() {
		
	}

	/**
	 * Leaves id, endedPzNumber and pzId null; the link to Pz has to be set separately.
	 */
	public AdoptionDetails(String nbr, String receiver, String line, String element) {
        this.nbr = nbr;
        this.receiver = receiver;
        this.line = line;
        this.element = element;
    }
	
	public Pz getPzId() {
		return pzId;
	}

	public void setPzId(Pz pzId) {
		this.pzId = pzId;
	}
	
	public String getNbr() {
		return nbr;
	}

	public void setNbr(String nbr) {
		this.nbr = nbr;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEndedPzNumber() {
		return endedPzNumber;
	}

	public void setEndedPzNumber(String endedPzNumber) {
		this.endedPzNumber = endedPzNumber;
	}
	
	
	
}
