/*
 * JPA entity for table PM_P0023Pz, identified by a sequence-generated PzId and by the non-null
 * pair nrdokumentuPz and nrDostawcy, marked as a Hibernate natural id. It has two child lists,
 * adoptionDetails and pzDetails, whose foreign key sits in the child rows, plus a set of further
 * process id strings kept in their own table keyed by PZ_ID.
 */
package com.valdador.timlibrary.pzmodule.entities;

import jakarta.persistence.CascadeType;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.NaturalId;

@Entity
@Table(name = "PM_P0023Pz")
public class Pz {

	/**
	 * With allocationSize 1 each insert takes one fresh value from PM_P0023PZ_ID_SEQ.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pz_seq")
	@SequenceGenerator(name = "pz_seq", sequenceName = "PM_P0023PZ_ID_SEQ", allocationSize = 1)
	@Column(name = "PzId")
	private Long pzId;

	@NaturalId
	@Column(name = "nrdokumentuPz", nullable = false)
	private String nrdokumentuPz;

	@NaturalId
	@Column(name = "nrDostawcy", nullable = false)
	private String nrDostawcy;

	@Column(name = "processId")
	private String processId;
	
	/**
	 * Cascade ALL passes saves and deletes on to the listed children; both lists load eagerly
	 * through separate subselect queries instead of joins.
	 */
	@OneToMany(mappedBy = "pzId", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	private List<AdoptionDetails> adoptionDetails;
	
	@OneToMany(mappedBy = "pzId", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	private List<PzDetails> pzDetails;
	
	/**
	 * Not marked eager, so it loads lazily by the JPA default; the Set drops duplicate ids, and
	 * the column does not accept null entries.
	 */
	@ElementCollection
	@CollectionTable(name = "PM_P0023PZ_PROCESSIDS", joinColumns = @JoinColumn(name = "PZ_ID"))
	@Column(name = "PROCESS_ID", nullable = false)
	private Set<String> otherProcessIds;
	
	public Pz() {
		
	}
	
	public List<AdoptionDetails> getAdoptionDetails() {
		return adoptionDetails;
	}

	public void setAdoptionDetails(List<AdoptionDetails> adoptionDetails) {
		this.adoptionDetails = adoptionDetails;
	}

	public String getNrdokumentuPz() {
		return this.nrdokumentuPz;
	}

	public void setNrdokumentuPz(String nrdokumentuPz) {
		this.nrdokumentuPz = nrdokumentuPz;
	}

	public Long getPzId() {
		return pzId;
	}

	public void setPzId(Long pzId) {
		this.pzId = pzId;
	}

	public List<PzDetails> getPzDetails() {
		return pzDetails;
	}

	public void setPzDetails(List<PzDetails> pzDetails) {
		this.pzDetails = pzDetails;
	}

	public String getNrDostawcy() {
		return nrDostawcy;
	}

	public void setNrDostawcy(String nrDostawcy) {
		this.nrDostawcy = nrDostawcy;
	}

	/**
	 * Leaves both child lists and the process id set null until they are set or loaded from the
	 * database.
	 */
	public Pz(String nrdokumentuPz, String nrDostawcy) {
        super();
        this.nrdokumentuPz = nrdokumentuPz;
        this.nrDostawcy = nrDostawcy;
    }

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}
	
	/**
	 * True when nrdokumentuPz is null, empty or only whitespace, such as two spaces; nrDostawcy is
	 * not checked.
	 */
	public boolean isNullOrEmpty() {
		if (StringUtils.isBlank(this.getNrdokumentuPz())) {
			return true;
		}
		return false;
	}

	public Set<String> getOtherProcessIds() {
		return otherProcessIds;
	}

	public void setOtherProcessIds(Set<String> otherProcessIds) {
		this.otherProcessIds = otherProcessIds;
	}
	
}
