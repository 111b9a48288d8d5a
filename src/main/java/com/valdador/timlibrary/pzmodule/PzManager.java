/*
 * Reads and writes goods-receipt data in two stores: an internal database through Hibernate
 * sessions, and the AX database through SQL text run by IntegrationAX.execute, which hands back
 * rows as maps from column alias to string. Hibernate methods each open their own session and
 * transaction and close the session in finally, so returned entities are detached. AX methods
 * build their SQL by concatenation, quoting every value through escapeSqlLiteral, and map the rows
 * into Pz headers with PzDetails lines, AdoptionDetails, number sets, or per-slip maps of VALUE,
 * DATE and RECEPTION. Overloads taking spolka add COMPANY filters. Queries with a date cutoff get
 * it from getNumberOfDaysBack, which reads the configuration table on every call.
 */
package com.valdador.timlibrary.pzmodule;

import com.plusmpm.database.hibernate.HibernateUtil;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.timlibrary.integrations.IntegrationAX;
import com.valdador.timlibrary.pzmodule.entities.AdoptionDetails;
import com.valdador.timlibrary.pzmodule.entities.Pz;
import com.valdador.timlibrary.pzmodule.entities.PzDetails;
import com.valdador.timlibrary.util.P0023.P0023GetData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Property;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.type.StandardBasicTypes;

/**
 * Metody dostepu do danych modulu przyjec: baza AX oraz wewnetrzna baza
 * danych (Hibernate).
 *
 */
public class PzManager {

    /**
     * General error and debug logger for every method here; each AX catch block logs the exception
     * with its message before rethrowing it.
     */
    public static Logger log = Logger.getLogger(PzManager.class);
    /**
     * Used for trace markers and for the generated SQL in the ended-receipt lookups. Log4j returns
     * the same Logger instance for the same name, so this field and log are one logger and share
     * one level setting.
     */
    public static Logger findEndedPz = Logger.getLogger(PzManager.class);

    // metody transakcyjne
    // <editor-fold defaultstate="collapsed" desc="Transakcyjne metody operacji na bazie danych">
    /**
     * Dodaje rekord przyjcia (Pz) do wewnetrznej bazy danych
     *
     * @param pz rekord przyjecia
     * @return identyfikator dodanego elementu
     */
    public static Long addPzToInternallDB(Pz pz) {
        Session s = null;
        Transaction tx = null;
        Long savedInstanceId = null;
        try {
            // A fresh session per call. A null or closed session is turned into a
            // HibernateException so it goes through the same catch and cleanup path as any other
            // Hibernate failure.
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            // ConstraintViolationException is itself a HibernateException, so after this inner
            // rollback and rethrow it also reaches the outer catch, which tries the rollback once
            // more before the exception leaves the method.
            try {
                tx = s.beginTransaction();
                s.saveOrUpdate(pz);
                // The id is read after saveOrUpdate and before commit; for a new entity
                // saveOrUpdate assigns the identifier, so it is already set here. A null id would
                // throw NullPointerException on longValue.
                savedInstanceId = pz.getPzId().longValue();
                tx.commit();
            } catch (ConstraintViolationException conVioEx) {
                log.debug("Istnieje juz wspis o takim numerze PZ ");
                tx.rollback();
                throw conVioEx;
            }
        } catch (HibernateException he) {
            // The throw inside this try lands in the catch below, so the original exception is
            // always logged and rethrown. If the rollback itself throws, that exception is logged
            // and thrown instead of the original.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
                throw he;
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
                throw he1;
            }
        } finally {
            // Closing runs on every path. A failure to close is logged and thrown, and a throw
            // from finally replaces any exception already leaving the method.
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
                throw he;
            }

        }
        // Reached only after a successful commit, so the returned id belongs to a stored row.
        return savedInstanceId;
    }

    /**
     * Dodaje rekord przyjcia (PzDetails) do wewnetrznej bazy danych
     *
     * @param pzDetails rekord przyjecia
     *
     */
    public static void savePzDetailsInDB(PzDetails pzDetails) {
        Session s = null;
        Transaction tx = null;
        try {
            // Same session handling as addPzToInternallDB, but nothing is returned; success is
            // only the absence of an exception.
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            try {
                // saveOrUpdate inserts when pzDetails has no identifier and updates otherwise. A
                // duplicate key surfaces as ConstraintViolationException, which is rolled back and
                // rethrown.
                tx = s.beginTransaction();
                s.saveOrUpdate(pzDetails);
                tx.commit();
            } catch (ConstraintViolationException conVioEx) {
                log.debug("Istnieje juz wspis o takim numerze PZ ");
                tx.rollback();
                throw conVioEx;
            }
        } catch (HibernateException he) {
            // The rethrow inside this try is caught by the handler below, which logs and rethrows
            // it, or the rollback's own exception if the rollback fails.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
                throw he;
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
                throw he1;
            }
        } finally {
            // The session is closed on every path; a close failure is logged and thrown from
            // finally.
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
                throw he;
            }

        }
    }

    /**
     * aktualizuje rekord przyjecia do wewnetrznej bazy danych, wymagane jest
     * UWAGA: wymagane jest aby rekord przyjecia (Pz) poprzez wrzucenie do niego
     * <strong>ID z wprowadzanego rekordu w bazie danych</strong> zostal
     * czytanie pobrany za pomoc metody getPzByParamFrominternalDB
     *
     * @param pz rekord przyjecia
     * @return identyfikator modyfikowanego elementu
     */
    public static Long updatePzInInternallDB(Pz pz) {
        Session s = null;
        Transaction tx = null;
        Long updatedPzId = null;
        try {
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            // update reattaches pz by its identifier, so pz must carry the id of an existing row,
            // for example one read with getPzByParamFromInternallDB as the javadoc says.
            tx = s.beginTransaction();
            s.update(pz);
            updatedPzId = pz.getPzId();
            tx.commit();
        } catch (HibernateException he) {
            // After a failed update the transaction is rolled back and the original exception
            // rethrown. Only when the rollback itself fails does the method return -1L instead of
            // throwing.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
                return -1L;
            }
            throw he;
        } finally {
            // Returning -1L from finally when close fails discards both the normal result and any
            // exception in flight, so callers must treat -1 as a failure code.
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
                return -1L;
            }

        }
        // The identifier pz carried in, unchanged by update.
        return updatedPzId;
    }

    /**
     * Pobiera rekord przyjecia z wewnetrznej bazy danych na podstawie
     * identyfikatora
     *
     * @param pzId rekord przyjecia do pobrania
     * @return znaleziony rekord przyjecia
     */
    public static Pz getPzByIdFromInternallDB(Long pzId) {
        Session s = null;
        Transaction tx = null;
        Pz pz = null;
        try {

            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            tx = s.beginTransaction();
            // get returns null when no row has this id, so callers must check for null. The entity
            // is detached once the session closes in finally.
            pz = s.get(Pz.class, pzId);
            tx.commit();
            return pz;
        } catch (HibernateException he) {
            // A failed rollback is only logged; the original exception is still rethrown below.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
            }
            throw he;
        } finally {
            // Close failures here are only logged, so they never replace the result or the
            // exception.
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }

        }

    }

    /**
     * usuwa rekord przyjecia z wewnetrznej bazy danych, wymagane jest UWAGA:
     * wymagane jest aby rekord przyjecia (Pz) poprzez wrzucenie do niego
     * <strong>ID z wprowadzanego rekordu w bazie danych</strong> zostal
     * czytanie pobrany za pomoc metody getPzByParamFrominternalDB
     *
     * @param pz rekord przyjecia
     *
     */
    public static void removePzFromInternallDB(Pz pz) {
        Session s = null;
        Transaction tx = null;

        try {
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            tx = s.beginTransaction();
            // delete takes the detached instance and removes the row with its identifier; the
            // instance must carry the id of a stored row.
            s.delete(pz);
            tx.commit();
        } catch (HibernateException he) {
            // Rollback on failure, then the original exception is rethrown; a rollback failure is
            // only logged.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
            }
            throw he;
        } finally {
            // The session is always closed; close errors are logged and swallowed.
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }

        }
    }

    /**
     * usuwa rekord przyjecia z wewnetrznej bazy danych, wymagane jest UWAGA:
     * wymagane jest aby rekord szczegolow przyjecia (PzDetails) poprzez
     * wrzucenie do niego <strong>ID z wprowadzanego rekordu w bazie
     * danych</strong> zostal czytanie pobrany za pomoc metody
     * getPzByParamFrominternalDB
     *
     * @param pzDetails rekord przyjecia
     *
     */
    public static void removePzDetailsFromInternallDB(PzDetails pzDetails) {
        Session s = null;
        Transaction tx = null;

        try {
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            tx = s.beginTransaction();
            // Removes the PzDetails row identified by the instance's id inside its own
            // transaction.
            s.delete(pzDetails);
            tx.commit();
        } catch (HibernateException he) {
            // Same failure handling as removePzFromInternallDB: rollback, log rollback errors,
            // rethrow the original.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
            }
            throw he;
        } finally {
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }

        }
    }
    // </editor-fold>
    // metody nietransakcyjne
    // <editor-fold defaultstate="collapsed" desc="Nietransakcyjne metody operacji na bazie danych">
    /**
     * pobiera rekord przyjecia na podstawie podanego parametru, kryteria zawsze
     * szukaj i zwraca wszystkie rekordy dopasowane nie jeden
     *
     * @param pz krtek rekord przyjcia skojarzony z wprowadzanymi danymi w
     * worfklow
     * @return lista rekordw przyjcia znalezionych przez podany przykad
     */
    public static List<Pz> getPzByParamFromInternallDB(Pz pz) {
        Session s = null;
        Transaction tx = null;

        try {
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            tx = s.beginTransaction();
            // Query by example: Example.create ignores the identifier and, by default, null-valued
            // properties, so only the fields set on pz constrain the search and every matching row
            // is returned.
            Criteria criteria = s.createCriteria(Pz.class);
            criteria.add(Example.create(pz));
            // The list is returned without calling commit; the finally block then closes the
            // session, leaving the entities detached.
            List<Pz> pzRecords = (List<Pz>) criteria.list();
            return pzRecords;
        } catch (HibernateException he) {
            // On failure the transaction is rolled back and the exception rethrown; a failed
            // rollback is only logged.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
            }
            throw he;
        } finally {
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }

        }
    }

    /**
     * Pobiera szczegoly przyjecia na podstawie kryteriow w postaci numeru
     * dostawcy i numeru przyjcia.
     *
     * @param supplierCode - numer dostawcy
     * @param docNr - nr przyjecia lub IRSA
     * @return znaleziony rekord przyjecia
     * @throws ClassNotFoundException klasa nie znaleziona
     * @throws SQLException bld zapytania SQL
     * @throws NullPointerException przslany parametr rwny null
     */
    public static Pz getPzByDocNumber(final String supplierCode, final String docNr) throws ClassNotFoundException, SQLException {
        List<Map<String, String>> pzData = null;
        Connection con = null;
        List<PzDetails> pzDetails = null;
        Pz returnedDocument = null;
        try {
            // Selects the lines of one advice by vendor account and AwizoNum; id is the advice
            // number and longId is always an empty string from the query.
            StringBuilder query = new StringBuilder("SELECT details.RecordId as rowid, details.AwizoNum as id, '' as longId, details.ItemId as indeks, details.Qty as ilosc, details.Price As cena, details.PurchId As zamowienie, details.PurchLineNum as Linia "
                    + "FROM WfwAwizoLineView_Bon as details "
                    + "WHERE details.VendAccount='");
            // Values are quoted by escapeSqlLiteral, so a code AB'C becomes 'AB''C' in the SQL. A
            // null supplierCode throws NullPointerException on trim, which is logged and rethrown.
            query = query.append(escapeSqlLiteral(supplierCode.trim()));
            query = query.append("' and details.AwizoNum = '");
            query = query.append(escapeSqlLiteral(docNr)).append("'");
            // This overload opens its own AX connection and closes it in finally; the overloads
            // taking a Connection leave closing to the caller.
            con = IntegrationAX.getConnectionWithAX();
            // The header is built before the query runs, so an advice with no lines yields a Pz
            // with an empty details list here, whereas the other overloads return null.
            returnedDocument = new Pz(docNr, supplierCode);
            pzDetails = new ArrayList<>();
            pzData = IntegrationAX.execute(con, query.toString());
            for (Map<String, String> row : pzData) {
                String nazwa = "";
                // Each line with a non-blank item id costs one more AX connection and query
                // through getGoodsNameByIndeks(String); a blank item id leaves the name as an
                // empty string.
                if (!StringUtils.isBlank(row.get("indeks"))) {
                    nazwa = getGoodsNameByIndeks(row.get("indeks"));
                }
                // The false flag and the owning Pz are passed the same way by every loader here,
                // so each line points back to its header.
                PzDetails detailsRecord = new PzDetails(
                        row.get("rowid"),
                        row.get("id"),
                        row.get("longId"),
                        row.get("indeks"),
                        row.get("zamowienie"),
                        row.get("Linia"),
                        row.get("ilosc"),
                        row.get("cena"),
                        nazwa,
                        false,
                        returnedDocument
                );
                pzDetails.add(detailsRecord);
            }
            returnedDocument.setPzDetails(pzDetails);
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            // The connection is closed whether or not the query succeeded. When no connection was
            // obtained, the finally block throws NullPointerException with the message "Connection
            // is null".
            try {
                if (con != null) {
                    con.close();
                } else {
                    throw new NullPointerException("Connection is null");
                }
            } catch (NullPointerException nullEx) {
                throw nullEx;
            }
        }
        return returnedDocument;
    }

    /**
     * Pobiera szczegoly przyjecia na podstawie kryteriow w postaci numeru
     * dostawcy i numeru przyjcia.
     *
     * @param supplierCode - numer dostawcy
     * @param docNr - nr przyjecia lub IRSA
     * @param axConncetion - polaczenie z Aplikacja AX
     * @return znaleziony rekord przyjecia
     * @throws ClassNotFoundException klasa nie znaleziona
     * @throws SQLException bld zapytania SQL
     * @throws NullPointerException przslany parametr rwny null
     */
    public static Pz getPzByDocNumber(final String supplierCode, final String docNr, final Connection axConncetion) throws ClassNotFoundException, SQLException {
        List<Map<String, String>> pzData = null;
        List<PzDetails> pzDetails = null;
        Pz returnedDocument = null;
        try {
            StringBuilder query = new StringBuilder("SELECT details.RecordId as rowid, details.AwizoNum as id, '' as longId, details.ItemId as indeks, details.Qty as ilosc, details.Price As cena, details.PurchId As zamowienie, details.PurchLineNum as Linia "
                    + "FROM WfwAwizoLineView_Bon as details "
                    + "WHERE details.VendAccount='");
            query = query.append(escapeSqlLiteral(supplierCode.trim()));
            query = query.append("' and details.AwizoNum = '");
            // The advice number is lower-cased for the query only; the Pz keeps docNr as given and
            // the supplier code untrimmed.
            query = query.append(escapeSqlLiteral(docNr.toLowerCase())).append("'");
            returnedDocument = new Pz(docNr, supplierCode);
            pzDetails = new ArrayList<>();
            pzData = IntegrationAX.execute(axConncetion, query.toString());
            // No lines means null, not an empty Pz, so callers must check for null.
            if (pzData == null || pzData.isEmpty()) {
                return null;
            }
            // Item names are fetched in one batched query over all lines. Any failure there is
            // only logged, leaving the map null so every line gets an empty name.
            Map<String, String> nameAndCodePairs = null;
            try {
                if (pzData != null && !pzData.isEmpty()) {
                    nameAndCodePairs = getGoodsNameByIndeks(pzData, axConncetion);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            for (Map<String, String> row : pzData) {
                String nameByCode = "";
                if (nameAndCodePairs != null) {
                    // Map keys are upper-cased, so the lookup upper-cases too: item ab1 finds the
                    // name stored under AB1. An item missing from the map gives a null name, and a
                    // null item id throws NullPointerException, which is logged and rethrown.
                    nameByCode = nameAndCodePairs.get(row.get("indeks").toUpperCase());
                }
                PzDetails detailsRecord = new PzDetails(
                        row.get("rowid"),
                        row.get("id"),
                        row.get("longId"),
                        row.get("indeks"),
                        row.get("zamowienie"),
                        row.get("Linia"),
                        row.get("ilosc"),
                        row.get("cena"),
                        nameByCode,
                        false,
                        returnedDocument
                );
                pzDetails.add(detailsRecord);
            }
            returnedDocument.setPzDetails(pzDetails);
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        // The passed connection stays open; the caller owns it.
        return returnedDocument;
    }

    /**
     * Pobiera szczegoly przyjecia na podstawie kryteriow w postaci numeru
     * dostawcy i numeru przyjcia.
     *
     * @param supplierCode - numer dostawcy
     * @param nrDok - numer dokumentu zapisywany w rekordzie przyjecia
     * @param PzNumber - nr przyjecia
     * @param axConnection - polaczenie z Aplikacja AX
     * @return znaleziony rekord przyjecia
     * @throws ClassNotFoundException klasa nie znaleziona
     * @throws SQLException bld zapytania SQL
     * @throws NullPointerException przslany parametr rwny null
     */
    public static Pz getPzByDocNumber(final String supplierCode, final String nrDok, final String PzNumber, final Connection axConnection) throws ClassNotFoundException, SQLException {
        List<Map<String, String>> pzData = null;
        List<PzDetails> pzDetails = null;
        Pz returnedDocument = null;
        try {
            // The header view is joined on vendor and advice number only to filter on its
            // DeliveryDate.
            StringBuilder query = new StringBuilder("SELECT details.RecordId as rowid, details.AwizoNum as id, '' as longId, details.ItemId as indeks, details.Qty as ilosc, details.Price As cena, details.PurchId As zamowienie, details.PurchLineNum as Linia "
                    + "FROM WfwAwizoLineView_Bon as details "
                    + "INNER JOIN WfwAwizoTableView_Bon as header "
                    + "ON header.VendAccount = details.VendAccount and header.AwizoNum = details.AwizoNum "
                    + "WHERE details.VendAccount='");
            query = query.append(escapeSqlLiteral(supplierCode.trim()));
            query = query.append("' and details.AwizoNum = '");
            // PzNumber is lower-cased and trimmed for the query, while nrDok is only stored as the
            // document number of the returned Pz, so the two may differ.
            query = query.append(escapeSqlLiteral(PzNumber.toLowerCase().trim())).append("'");
            query = query.append(" and header.DeliveryDate > '");
            // The cutoff is whatever P0023GetData.modyfiCurrentDate returns for
            // getNumberOfDaysBack(), and only headers with a later DeliveryDate qualify. The
            // configuration table is read again on each call.
            query = query.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
            returnedDocument = new Pz(nrDok, supplierCode);
            pzDetails = new ArrayList<>();
            pzData = IntegrationAX.execute(axConnection, query.toString());
            // Null when no line passes the vendor, number and date filters.
            if (pzData == null || pzData.isEmpty()) {
                return null;
            }
            Map<String, String> nameAndCodePairs = null;
            try {
                if (pzData != null && !pzData.isEmpty()) {
                    nameAndCodePairs = getGoodsNameByIndeks(pzData, axConnection);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            for (Map<String, String> row : pzData) {
                String nameByCode = "";
                // Names are matched by upper-cased item id as in the three-argument overload; a
                // missing name stays null.
                if (nameAndCodePairs != null) {
                    nameByCode = nameAndCodePairs.get(row.get("indeks").toUpperCase());
                }
                PzDetails detailsRecord = new PzDetails(
                        row.get("rowid"),
                        row.get("id"),
                        row.get("longId"),
                        row.get("indeks"),
                        row.get("zamowienie"),
                        row.get("Linia"),
                        row.get("ilosc"),
                        row.get("cena"),
                        nameByCode,
                        false,
                        returnedDocument
                );
                pzDetails.add(detailsRecord);
            }
            returnedDocument.setPzDetails(pzDetails);
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        return returnedDocument;
    }

    /**
     * Pobiera szczegoly przyjecia na podstawie kryteriow w postaci numeru
     * Dostawcy i numeru przyjcia.
     *
     * @param supplierCode numer Dostawcy
     * @param nrDok zapasowy aliasu przyjecia
     * @param PzNumber nr przyjecia
     * @param axConnection polaczenie z Aplikacja AX
     * @param spolka kod spolki
     * @return znaleziony rekord przyjecia
     * @throws ClassNotFoundException klasa nie znaleziona
     * @throws SQLException bld zapytania SQL
     * @throws NullPointerException przslany parametr rwny null
     */
    public static Pz getPzByDocNumber(final String supplierCode, final String nrDok, final String PzNumber, final Connection axConnection, final String spolka) throws ClassNotFoundException, SQLException {
        List<Map<String, String>> pzData = null;
        List<PzDetails> pzDetails = null;
        Pz returnedDocument = null;
        try {
            // Same query as the four-argument overload with COMPANY restricted to spolka on both
            // the line view and the header view.
            StringBuilder query = new StringBuilder("SELECT details.RecordId as rowid, details.AwizoNum as id, '' as longId, details.ItemId as indeks, details.Qty as ilosc, details.Price As cena, details.PurchId As zamowienie, details.PurchLineNum as Linia "
                    + "FROM WfwAwizoLineView_Bon as details "
                    + "INNER JOIN WfwAwizoTableView_Bon as header "
                    + "ON header.VendAccount = details.VendAccount and header.AwizoNum = details.AwizoNum "
                    + "WHERE details.VendAccount='");
            query = query.append(escapeSqlLiteral(supplierCode.trim()));
            query = query.append("' and details.AwizoNum = '");
            query = query.append(escapeSqlLiteral(PzNumber.toLowerCase().trim())).append("'");
            // The line filter and the header filter both use spolka, so a header of another
            // company never joins in.
            query = query.append(" AND details.COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            query = query.append(" and header.DeliveryDate > '");
            query = query.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
            query = query.append(" AND header.COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            returnedDocument = new Pz(nrDok, supplierCode);
            pzDetails = new ArrayList<>();
            pzData = IntegrationAX.execute(axConnection, query.toString());
            if (pzData == null || pzData.isEmpty()) {
                return null;
            }
            Map<String, String> nameAndCodePairs = null;
            try {
                if (pzData != null && !pzData.isEmpty()) {
                    // The batched name lookup is limited to the same company.
                    nameAndCodePairs = getGoodsNameByIndeks(pzData, axConnection, spolka);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            for (Map<String, String> row : pzData) {
                String nameByCode = "";
                if (nameAndCodePairs != null) {
                    nameByCode = nameAndCodePairs.get(row.get("indeks").toUpperCase());
                }
                PzDetails detailsRecord = new PzDetails(
                        row.get("rowid"),
                        row.get("id"),
                        row.get("longId"),
                        row.get("indeks"),
                        row.get("zamowienie"),
                        row.get("Linia"),
                        row.get("ilosc"),
                        row.get("cena"),
                        nameByCode,
                        false,
                        returnedDocument
                );
                pzDetails.add(detailsRecord);
            }
            // The returned Pz owns every built line; nrDok is its document number.
            returnedDocument.setPzDetails(pzDetails);
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        return returnedDocument;
    }

    /**
     * Pobiera numery przyjc dla podanego zamwienia.
     *
     * @param order numer zamowienia skojarzony z przyjciem
     * @param MFG2Conncetion polaczenie z baza danych
     * @return set z numerami przyjc
     * @throws ClassNotFoundException klasa nie znaleziona
     * @throws SQLException bld zapytania SQL
     * @throws NullPointerException przslany parametr rwny null
     */
    public static Set<String> getPzNumberByOrder(final String order, final Connection MFG2Conncetion) throws ClassNotFoundException, SQLException {
        Set<String> pzNumbers = null;
        List<Map<String, String>> pzData = null;
        try {
            // DISTINCT already removes duplicate advice numbers per order; the set also merges
            // values that differ only by surrounding spaces after trim.
            StringBuilder query = new StringBuilder("SELECT DISTINCT AwizoNum as ID FROM dbo.WfwAwizoLineView_Bon WHERE PurchId = '");
            query = query.append(escapeSqlLiteral(order));
            query = query.append("'");
            pzData = IntegrationAX.execute(MFG2Conncetion, query.toString());
            pzNumbers = new HashSet<>();
            // Blank advice numbers are skipped, so an order whose lines carry no advice gives an
            // empty set rather than null.
            for (Map<String, String> row : pzData) {
                if (!StringUtils.isBlank(row.get("ID"))) {
                    pzNumbers.add(row.get("ID").trim());
                }
            }
        } catch (NullPointerException nullEx) {
            log.error(nullEx.getMessage(), nullEx);
            throw nullEx;
        } catch (SQLException sqlEx) {
            log.error(sqlEx.getMessage(), sqlEx);
            throw sqlEx;
        }

        // An empty set when the order has no lines; null only if a NullPointerException or
        // SQLException was thrown, and then the exception leaves the method.
        return pzNumbers;
    }

    /**
     * Pobiera numery przyjc dla podanego zamwienia.
     *
     * @param order numer zamowienia skojarzony z przyjciem
     * @param MFG2Conncetion polaczenie z baza danych
     * @param spolka kod spolki
     * @return set z numerami przyjc
     * @throws ClassNotFoundException klasa nie znaleziona
     * @throws SQLException bld zapytania SQL
     * @throws NullPointerException przslany parametr rwny null
     */
    public static Set<String> getPzNumberByOrder(final String order, final Connection MFG2Conncetion, final String spolka) throws ClassNotFoundException, SQLException {
        Set<String> pzNumbers = null;
        List<Map<String, String>> pzData = null;
        try {
            StringBuilder query = new StringBuilder("SELECT DISTINCT AwizoNum as ID FROM dbo.WfwAwizoLineView_Bon WHERE PurchId = '");
            query = query.append(escapeSqlLiteral(order));
            query = query.append("'");
            // Same query restricted to spolka via the COMPANY column.
            query = query.append(" AND COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            pzData = IntegrationAX.execute(MFG2Conncetion, query.toString());
            pzNumbers = new HashSet<>();
            for (Map<String, String> row : pzData) {
                if (!StringUtils.isBlank(row.get("ID"))) {
                    pzNumbers.add(row.get("ID").trim());
                }
            }
        } catch (NullPointerException nullEx) {
            log.error(nullEx.getMessage(), nullEx);
            throw nullEx;
        } catch (SQLException sqlEx) {
            log.error(sqlEx.getMessage(), sqlEx);
            throw sqlEx;
        }

        return pzNumbers;
    }
    //</editor-fold>
    // Metody prywatne  

    private static String escapeSqlLiteral(final String value) {
        // Doubles each single quote so the value stays inside a '...' literal: AB'C becomes AB''C.
        // StringUtils.replace returns null for null, and StringBuilder.append then writes the text
        // null into the query.
        return StringUtils.replace(value, "'", "''");
    }

    /**
     * Opens its own AX connection for one item id and returns the first non-blank name, trimmed,
     * or null when the item has no named row.
     */
    private static String getGoodsNameByIndeks(final String indeks) throws ClassNotFoundException, SQLException {
        List<Map<String, String>> pzData = null;
        Connection con = null;
        String foundName = null;
        try {
            StringBuilder query = new StringBuilder("SELECT ItemName as NAZWA FROM dbo.WfwInventTableView_Bon WHERE ItemId = '");
            query = query.append(escapeSqlLiteral(indeks)).append("'");
            // A new connection per call; callers looping over lines pay one connection per line.
            con = IntegrationAX.getConnectionWithAX();
            pzData = IntegrationAX.execute(con, query.toString());
            // Rows with a blank NAZWA are skipped, so the first usable name wins.
            for (Map<String, String> row : pzData) {
                if (!StringUtils.isBlank(row.get("NAZWA"))) {
                    foundName = row.get("NAZWA").trim();
                    break;
                }
            }
            return foundName;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            // Closes the connection only if still open. A null connection makes the finally block
            // throw NullPointerException "Connection is null".
            try {
                if (con != null) {
                    if (!con.isClosed()) {
                        con.close();
                    }

                } else {
                    throw new NullPointerException("Connection is null");
                }
            } catch (NullPointerException nullEx) {
                throw nullEx;
            }
        }
    }

    /**
     * Resolves names for all item ids of the given rows with one IN query limited to spolka,
     * returning a map keyed by upper-cased item id.
     */
    private static Map<String, String> getGoodsNameByIndeks(List<Map<String, String>> pzData, final Connection MFG2XConnection, final String spolka) throws ClassNotFoundException, SQLException {
        List<Map<String, String>> pzDataForRetrun = null;
        Map<String, String> result = new HashMap<>();
        String indecies = "";
        try {
            StringBuilder query = new StringBuilder("SELECT ItemName as NAZWA, ItemId as INDEKS FROM dbo.WfwInventTableView_Bon WHERE ItemId IN (");
            // Lines with a blank indeks are skipped. For items A1 and B'2 the list becomes
            // 'A1','B''2', giving WHERE ItemId IN ('A1','B''2').
            for (Map<String, String> data : pzData) {
                String indeks = data.get("indeks");
                if (StringUtils.isBlank(indeks)) {
                    continue;
                }
                // A comma goes before every entry except the first, detected by the list still
                // being empty.
                if (indecies.compareTo("") != 0) {
                    indecies = indecies.concat(",");
                }
                indecies = indecies.concat("'");
                indecies = indecies.concat(escapeSqlLiteral(indeks));
                indecies = indecies.concat("'");
            }
            query = query.append(indecies);
            query = query.append(")");
            query = query.append(" AND COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            pzDataForRetrun = IntegrationAX.execute(MFG2XConnection, query.toString());
            // Rows with a blank item id are dropped; a blank name is stored as an empty string.
            // Ids that differ only in case share one upper-cased key, and the later row wins.
            for (Map<String, String> map : pzDataForRetrun) {
                if (!StringUtils.isBlank(map.get("INDEKS"))) {
                    if (!StringUtils.isBlank(map.get("NAZWA"))) {
                        result.put(map.get("INDEKS").toUpperCase(), map.get("NAZWA"));
                    } else {
                        result.put(map.get("INDEKS").toUpperCase(), "");
                    }
                }
            }
            return result;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Same batched lookup without the COMPANY filter, used by the overloads that take no spolka.
     */
    private static Map<String, String> getGoodsNameByIndeks(List<Map<String, String>> pzData, final Connection MFG2XConnection) throws ClassNotFoundException, SQLException {
        List<Map<String, String>> pzDataForRetrun = null;
        Map<String, String> result = new HashMap<>();
        String indecies = "";
        try {
            StringBuilder query = new StringBuilder("SELECT ItemName as NAZWA, ItemId as INDEKS FROM dbo.WfwInventTableView_Bon WHERE ItemId IN (");
            for (Map<String, String> data : pzData) {
                String indeks = data.get("indeks");
                if (StringUtils.isBlank(indeks)) {
                    continue;
                }
                if (indecies.compareTo("") != 0) {
                    indecies = indecies.concat(",");
                }
                indecies = indecies.concat("'");
                indecies = indecies.concat(escapeSqlLiteral(indeks));
                indecies = indecies.concat("'");
            }
            query = query.append(indecies);
            query = query.append(")");
            // Runs on the caller's connection, which is left open.
            pzDataForRetrun = IntegrationAX.execute(MFG2XConnection, query.toString());
            for (Map<String, String> map : pzDataForRetrun) {
                if (!StringUtils.isBlank(map.get("INDEKS"))) {
                    if (!StringUtils.isBlank(map.get("NAZWA"))) {
                        result.put(map.get("INDEKS").toUpperCase(), map.get("NAZWA"));
                    } else {
                        result.put(map.get("INDEKS").toUpperCase(), "");
                    }
                }
            }
            return result;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    // </editor-fold>
// METODY DO SZUKANIA PRZYJC MATERIAW
    // <editor-fold defaultstate="collapsed" desc="metody do szukania przyjec materialow">
    /**
     * Metoda pobiera nr artykulu na podstawie kodu produktu
     *
     * @param supplierCode numer dostawcy (nieuzywany w zapytaniu)
     * @param productCode indeks produktu
     *
     */
    public static Set<String> getIndeksCode(final String supplierCode, final String productCode, final Connection con) throws ClassNotFoundException, SQLException {
        Set<String> indeksCode = new HashSet<>();
        List<Map<String, String>> awizoData = null;
        try {
            // Filters on the item id alone; supplierCode is accepted but not part of the query.
            StringBuilder query = new StringBuilder("SELECT ItemId as IndeksCode FROM "
                    + "WfwAwizoLineView_Bon "
                    + "WHERE "
                    + "ItemId = '");
            query = query.append(escapeSqlLiteral(productCode));
            query = query.append("'");
            awizoData = IntegrationAX.execute(con, query.toString());
            // The set holds the trimmed ItemId values the database matched for productCode, so it
            // is empty when no advice line uses the item.
            for (Map<String, String> row : awizoData) {
                if (!StringUtils.isBlank(row.get("IndeksCode"))) {
                    indeksCode.add(row.get("IndeksCode").trim());
                }
            }
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

        // The caller's connection is not closed here.
        return indeksCode;
    }

    /**
     * Metoda pobiera nr artykulu na podstawie kodu produktu
     *
     * @param supplierCode numer dostawcy (nieuzywany w zapytaniu)
     * @param productCode indeks produktu
     * @param spolka kod spolki
     *
     */
    public static Set<String> getIndeksCode(final String supplierCode, final String productCode, final Connection con, final String spolka) throws ClassNotFoundException, SQLException {
        Set<String> indeksCode = new HashSet<>();
        List<Map<String, String>> awizoData = null;
        try {
            StringBuilder query = new StringBuilder("SELECT ItemId as IndeksCode FROM "
                    + "WfwAwizoLineView_Bon "
                    + "WHERE "
                    + "ItemId = '");
            query = query.append(escapeSqlLiteral(productCode));
            query = query.append("'");
            // Adds a COMPANY filter with spolka; supplierCode is still not used.
            query = query.append(" AND COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            awizoData = IntegrationAX.execute(con, query.toString());
            // Blank ids are skipped and duplicates collapse in the set.
            for (Map<String, String> row : awizoData) {
                if (!StringUtils.isBlank(row.get("IndeksCode"))) {
                    indeksCode.add(row.get("IndeksCode").trim());
                }
            }
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

        return indeksCode;
    }

    /**
     * Metoda pobiera przyjecia po kodzie materialu
     *
     * @param supplierCode nr dostawcy
     * @param indeksCode kod materiau
     *
     */
    public static List<Pz> getPzByIndeksCode(final String supplierCode, final String indeksCode, final Connection con) throws ClassNotFoundException, SQLException {
        List<Pz> pzDocuments = new ArrayList<>();
        List<Map<String, String>> awizoData = null;
        try {
            // The aliases differ from getPzByDocNumber: id is the packing slip id from the
            // by-advice view and longId is the advice number. Only slips with DeliveryDate after
            // the configured cutoff are returned.
            StringBuilder query = new StringBuilder("SELECT DISTINCT details.RecordId as rowid, details.AwizoNum as longId, main.PackingSlipId as id, details.ItemId as indeks, details.Qty as ilosc, details.Price As cena, details.PurchId As zamowienie, details.PurchLineNum as Linia "
                    + "FROM WfwAwizoLineView_Bon as details "
                    + "INNER JOIN WfwVendPackingSlipByAwizoView_Bon as main on "
                    + "main.AwizoNum = details.AwizoNum and main.VendAccount = details.VendAccount "
                    + "WHERE details.VendAccount='");
            // The vendor code is trimmed and escaped; a null code throws NullPointerException,
            // logged and rethrown.
            query = query.append(escapeSqlLiteral(supplierCode.trim()));
            query = query.append("' and details.ItemId = '");
            query = query.append(escapeSqlLiteral(indeksCode)).append("'");
            query = query.append(" AND main.DeliveryDate > '");
            query = query.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
            awizoData = IntegrationAX.execute(con, query.toString());
            for (Map<String, String> row : awizoData) {
                // One Pz per row, numbered by packing slip, so two lines of the same slip become
                // two separate Pz objects.
                Pz pzDocument = new Pz(row.get("id"), supplierCode);
                PzDetails pzDocumentDetails = new PzDetails(
                        row.get("rowid"),
                        row.get("id"),
                        row.get("longId"),
                        row.get("indeks"),
                        row.get("zamowienie"),
                        row.get("Linia"),
                        row.get("ilosc"),
                        row.get("cena"),
                        "",
                        false,
                        pzDocument
                );
                // The constructor already received pzDocument. This call sets the same owner again
                // on the detail record, and the Pz is given its line.
                pzDocumentDetails.setPzId(pzDocument);
                // Collections.singletonList is immutable, so it is copied into an ArrayList to
                // give the Pz a list that can be changed later.
                pzDocument.setPzDetails(new ArrayList<>(Collections.singletonList(pzDocumentDetails)));
                pzDocuments.add(pzDocument);
            }
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

        // Empty when no line matches; the caller's connection stays open.
        return pzDocuments;
    }

    /**
     * Metoda pobiera przyjecia po kodzie materialu
     *
     * @param supplierCode nr dostawcy
     * @param indeksCode kod materiau
     * @param spolka kod spolki
     *
     */
    public static List<Pz> getPzByIndeksCode(final String supplierCode, final String indeksCode, final Connection con, final String spolka) throws ClassNotFoundException, SQLException {
        List<Pz> pzDocuments = new ArrayList<>();
        List<Map<String, String>> awizoData = null;
        try {
            // Company-restricted version of getPzByIndeksCode: both the line view and the slip
            // view are filtered by spolka.
            StringBuilder query = new StringBuilder("SELECT DISTINCT details.RecordId as rowid, details.AwizoNum as longId, main.PackingSlipId as id, details.ItemId as indeks, details.Qty as ilosc, details.Price As cena, details.PurchId As zamowienie, details.PurchLineNum as Linia "
                    + "FROM WfwAwizoLineView_Bon as details "
                    + "INNER JOIN WfwVendPackingSlipByAwizoView_Bon as main on "
                    + "main.AwizoNum = details.AwizoNum and main.VendAccount = details.VendAccount "
                    + "WHERE details.VendAccount='");
            query = query.append(escapeSqlLiteral(supplierCode.trim()));
            query = query.append("' and details.ItemId = '");
            query = query.append(escapeSqlLiteral(indeksCode)).append("'");
            query = query.append(" AND details.COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            query = query.append(" AND main.DeliveryDate > '");
            query = query.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
            query = query.append(" AND main.COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            awizoData = IntegrationAX.execute(con, query.toString());
            for (Map<String, String> row : awizoData) {
                // As in the overload without spolka, each row becomes its own Pz with one line.
                Pz pzDocument = new Pz(row.get("id"), supplierCode);
                PzDetails pzDocumentDetails = new PzDetails(
                        row.get("rowid"),
                        row.get("id"),
                        row.get("longId"),
                        row.get("indeks"),
                        row.get("zamowienie"),
                        row.get("Linia"),
                        row.get("ilosc"),
                        row.get("cena"),
                        "",
                        false,
                        pzDocument
                );
                pzDocumentDetails.setPzId(pzDocument);
                // Wrapped in an ArrayList so the Pz gets a modifiable single-line list.
                pzDocument.setPzDetails(new ArrayList<>(Collections.singletonList(pzDocumentDetails)));
                pzDocuments.add(pzDocument);
            }
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

        return pzDocuments;

    }

    /**
     * Metoda sprawdza czy materia zosta przyjty na magazyn czy nie
     *
     * @param mfgDataBase polaczenie z baza danych mfg
     * @param supplierCode numer dostawcy
     * @param docNr numer IRSA
     * @return true jezeli zapytanie nie zwrocilo zadnego wiersza
     * @deprecated
     *
     */
    @Deprecated
    public static boolean checkAdmittedToMagazine(final Connection mfgDataBase, final String supplierCode, final String docNr) throws ClassNotFoundException, SQLException {
        List<Map<String, String>> checkData = null;
        try {
            // The slip view is joined on AwizoNum only, so the vendor filter applies to the advice
            // lines alone.
            StringBuilder query = new StringBuilder("SELECT DISTINCT main.PackingSlipId as abs_id FROM WfwAwizoLineView_Bon as details "
                    + "INNER JOIN WfwVendPackingSlipByAwizoView_Bon as main on "
                    + "main.AwizoNum = details.AwizoNum "
                    + "WHERE details.VendAccount='");
            query = query.append(escapeSqlLiteral(supplierCode));
            query = query.append("' and details.AwizoNum = '");
            query = query.append(escapeSqlLiteral(docNr)).append("'");
            // Only advice lines with zero quantity are looked for.
            query = query.append(" and details.Qty = 0");
            checkData = IntegrationAX.execute(mfgDataBase, query.toString());
            // The first row found ends the method with false; true is returned only when no
            // zero-quantity line exists.
            for (Map<String, String> row : checkData) {
                return false;
            }
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

        return true;
    }

    /**
     * Metoda pobiera informacje o szczegoach przyjecia
     *
     * @param mfgDataBase polaczenie z baza danych mfg
     * @param supplierCode numer dostawcy
     * @param docNr numer IRSA
     *
     */
    public static List<AdoptionDetails> getAdmittedDetails(final Connection mfgDataBase, final String supplierCode, final String docNr) throws ClassNotFoundException, SQLException {
        List<AdoptionDetails> results = new ArrayList<>();
        findEndedPz.trace("*************GetAdmittedDetails***********");
        List<Map<String, String>> checkData = null;
        try {
            // Reads the posted receipt lines: prh_element is the item id, prh_line the
            // InventLocationId, prh_receiver the vendor, and prh_nbr is always an empty string
            // from the query.
            StringBuilder query = new StringBuilder("SELECT ItemId as prh_element, Qty, Price, InventLocationId as prh_line, VendAccount as prh_receiver, '' as prh_nbr FROM WfwVendPackingSlipTransView_Bon WHERE VendAccount = '");
            query = query.append(escapeSqlLiteral(supplierCode)).append("'");
            query = query.append(" AND DeliveryDate > '");
            query = query.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
            // The subquery picks the packing slips of this advice, and both it and the outer query
            // apply the same DeliveryDate cutoff, so getNumberOfDaysBack is read twice per call.
            query = query.append(" AND PackingSlipId IN (SELECT PackingSlipId FROM WfwVendPackingSlipByAwizoView_Bon WHERE VendAccount = '");
            query = query.append(escapeSqlLiteral(supplierCode));
            query = query.append("' and AwizoNum = '");
            query = query.append(escapeSqlLiteral(docNr)).append("'");
            query = query.append(" AND DeliveryDate > '");
            query = query.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("')");
            findEndedPz.debug("Zapytanie szukaj\u0105ce szczegolow przyjecia na magazyn :" + query.toString());
            checkData = IntegrationAX.execute(mfgDataBase, query.toString());
            // An empty result is reported as NullPointerException with a message, which the catch
            // below logs and rethrows; callers never get an empty list.
            if (checkData == null || checkData.isEmpty()) {
                throw new NullPointerException("Nie znaleziono szczego\u0142\u00f3w przj\u0119cia przyjecia");
            }
            for (Map<String, String> row : checkData) {
                // The constructor takes number, receiver, line and element in that order.
                AdoptionDetails admittedPositions = new AdoptionDetails(
                        row.get("prh_nbr"),
                        row.get("prh_receiver"),
                        row.get("prh_line"),
                        row.get("prh_element")
                );
                // Each position gets its own new, unsaved Pz carrying only the document number,
                // not a stored receipt.
                Pz pz = new Pz();
                pz.setNrdokumentuPz(docNr);
                admittedPositions.setPzId(pz);
                results.add(admittedPositions);
            }
            return results;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Metoda pobiera informacje o szczegoach przyjecia
     *
     * @param mfgDataBase polaczenie z baza danych mfg
     * @param supplierCode numer dostawcy
     * @param docNr numer IRSA
     * @param spolka kod spolki
     *
     */
    public static List<AdoptionDetails> getAdmittedDetails(final Connection mfgDataBase, final String supplierCode, final String docNr, final String spolka) throws ClassNotFoundException, SQLException {
        List<AdoptionDetails> results = new ArrayList<>();
        findEndedPz.trace("*************GetAdmittedDetails***********");
        List<Map<String, String>> checkData = null;
        try {
            StringBuilder query = new StringBuilder("SELECT ItemId as prh_element, Qty, Price, InventLocationId as prh_line, VendAccount as prh_receiver, '' as prh_nbr FROM WfwVendPackingSlipTransView_Bon WHERE VendAccount = '");
            query = query.append(escapeSqlLiteral(supplierCode)).append("'");
            query = query.append(" AND DeliveryDate > '");
            query = query.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
            query = query.append(" AND PackingSlipId IN (SELECT PackingSlipId FROM WfwVendPackingSlipByAwizoView_Bon WHERE VendAccount = '");
            query = query.append(escapeSqlLiteral(supplierCode));
            query = query.append("' and AwizoNum = '");
            query = query.append(escapeSqlLiteral(docNr)).append("'");
            query = query.append(" AND DeliveryDate > '");
            query = query.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
            // COMPANY is applied inside the subquery and again, after the closing parenthesis, to
            // the outer query.
            query = query.append(" AND COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            query = query.append(")");
            query = query.append(" AND COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            findEndedPz.debug("Zapytanie szukaj\u0105ce szczegolow przyjecia na magazyn :" + query.toString());
            checkData = IntegrationAX.execute(mfgDataBase, query.toString());
            if (checkData == null || checkData.isEmpty()) {
                throw new NullPointerException("Nie znaleziono szczego\u0142\u00f3w przj\u0119cia przyjecia");
            }
            // Rows map to AdoptionDetails exactly as in the overload without spolka.
            for (Map<String, String> row : checkData) {
                AdoptionDetails admittedPositions = new AdoptionDetails(
                        row.get("prh_nbr"),
                        row.get("prh_receiver"),
                        row.get("prh_line"),
                        row.get("prh_element")
                );
                Pz pz = new Pz();
                pz.setNrdokumentuPz(docNr);
                admittedPositions.setPzId(pz);
                results.add(admittedPositions);
            }
            return results;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

    }

    public static Set<String> getEndedPzNumber(final Connection mfgXDataBase, final String vendAccount, final String awizoNum) throws SQLException, ClassNotFoundException {
        // Returns the packing slip numbers recorded for an advice and vendor, with no date cutoff.
        findEndedPz.trace("*****************GetEndedPzNUmebr***************");
        Set<String> results = new HashSet<>();
        List<Map<String, String>> checkData = null;
        try {
            StringBuilder query = new StringBuilder("SELECT PackingSlipId AS NR_PZ FROM WfwVendPackingSlipByAwizoView_Bon WHERE AwizoNum = '");
            query = query.append(escapeSqlLiteral(awizoNum));
            query = query.append("' AND VendAccount = '");
            query = query.append(escapeSqlLiteral(vendAccount)).append("'");
            findEndedPz.debug("Zapytanie wyszukujace pz koncowe : " + query.toString());
            checkData = IntegrationAX.execute(mfgXDataBase, query.toString());
            // Blank numbers are skipped and the rest trimmed; an advice with no slips gives an
            // empty set.
            for (Map<String, String> row : checkData) {
                if (!StringUtils.isBlank(row.get("NR_PZ"))) {
                    results.add(row.get("NR_PZ").trim());
                }
            }
        } catch (NullPointerException nullEx) {
            throw nullEx;
        } catch (SQLException sqlEx) {
            throw sqlEx;
        }
        return results;
    }

    public static Set<String> getEndedPzNumber(final Connection mfgXDataBase, final String vendAccount, final String awizoNum, final String spolka) throws SQLException, ClassNotFoundException {
        findEndedPz.trace("*****************GetEndedPzNUmebr***************");
        Set<String> results = new HashSet<>();
        List<Map<String, String>> checkData = null;
        try {
            StringBuilder query = new StringBuilder("SELECT PackingSlipId AS NR_PZ FROM WfwVendPackingSlipByAwizoView_Bon WHERE AwizoNum = '");
            query = query.append(escapeSqlLiteral(awizoNum));
            query = query.append("' AND VendAccount = '");
            query = query.append(escapeSqlLiteral(vendAccount)).append("'");
            // Adds the COMPANY filter; otherwise identical to the three-argument overload.
            query = query.append(" AND COMPANY = '");
            query = query.append(escapeSqlLiteral(spolka));
            query = query.append("'");
            findEndedPz.debug("Zapytanie wyszukujace pz koncowe : " + query.toString());
            checkData = IntegrationAX.execute(mfgXDataBase, query.toString());
            for (Map<String, String> row : checkData) {
                if (!StringUtils.isBlank(row.get("NR_PZ"))) {
                    results.add(row.get("NR_PZ").trim());
                }
            }
        } catch (NullPointerException nullEx) {
            throw nullEx;
        } catch (SQLException sqlEx) {
            throw sqlEx;
        }
        return results;
    }

    public static List<Pz> getPzByNotComplitePzNumber(final String supplierCode, final String notCompliteDocNr) throws ClassNotFoundException, SQLException {
        List<Pz> pzDocuments = new ArrayList<>();
        Connection con = null;
        List<Map<String, String>> pzData = null;
        try {
            // The connection is opened before the blank check, so even a blank number opens and
            // then closes a connection.
            con = IntegrationAX.getConnectionWithAX();
            // A blank advice number returns an empty list without querying.
            if (StringUtils.isBlank(notCompliteDocNr)) {
                return pzDocuments;
            }
            StringBuilder query = new StringBuilder("SELECT details.RecordId as rowid, details.AwizoNum as id, '' As longId, details.ItemId as indeks, details.Qty as ilosc, details.Price As cena, details.PurchId As zamowienie, details.PurchLineNum as Linia "
                    + "FROM WfwAwizoLineView_Bon as details "
                    + "WHERE details.VendAccount='");
            query = query.append(escapeSqlLiteral(supplierCode));
            // LIKE makes % and _ in the argument act as wildcards, while escapeSqlLiteral only
            // doubles quotes, so a pattern such as 12% matches every advice starting with 12.
            query = query.append("' and details.AwizoNum LIKE ");
            query = query.append("'").append(escapeSqlLiteral(notCompliteDocNr)).append("'");
            pzData = IntegrationAX.execute(con, query.toString());
            for (Map<String, String> row : pzData) {
                String nazwa = "";
                if (!StringUtils.isBlank(row.get("indeks"))) {
                    // Each line with an item id opens a further AX connection for its name.
                    nazwa = getGoodsNameByIndeks(row.get("indeks"));
                }
                // One Pz is created per row, as in getPzByIndeksCode, each with its one line.
                Pz pzDocument = new Pz(row.get("id"), supplierCode);
                // This constructor form takes no owner; the owner is set right after with setPzId.
                PzDetails detailsRecord = new PzDetails(
                        row.get("rowid"),
                        row.get("id"),
                        row.get("longId"),
                        row.get("indeks"),
                        row.get("zamowienie"),
                        row.get("Linia"),
                        row.get("ilosc"),
                        row.get("cena"),
                        nazwa,
                        false
                );
                detailsRecord.setPzId(pzDocument);
                pzDocument.setPzDetails(new ArrayList<>(Collections.singletonList(detailsRecord)));
                pzDocuments.add(pzDocument);
            }
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            // The connection is closed if still open; a null connection makes the finally block
            // throw NullPointerException.
            try {
                if (con != null) {
                    if (!con.isClosed()) {
                        con.close();
                    }

                } else {
                    throw new NullPointerException("Connection is null");
                }
            } catch (NullPointerException nullEx) {
                throw nullEx;
            }
        }
        return pzDocuments;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="metody do dodawania przyjec do dostepnych w systemie(wewnetrzna baza danych)">
    public static Long addAdoptionDetailsToInternallDB(AdoptionDetails adoptionDetails) {
        // Stores a new AdoptionDetails. Returns its id on success, 0L when a constraint is
        // violated, and -1L when rollback or close fails.
        Session s = null;
        Transaction tx = null;
        Long savedInstanceId = null;
        try {
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            try {
                tx = s.beginTransaction();
                // save assigns the identifier, so getId is already set before the commit.
                s.save(adoptionDetails);
                savedInstanceId = adoptionDetails.getId();
                tx.commit();
            } catch (ConstraintViolationException conVioEx) {
                tx.rollback();
                log.debug(conVioEx.getMessage(), conVioEx);
                return 0L;
            }
        } catch (HibernateException he) {
            // Other Hibernate failures are rolled back and rethrown, except that a failed rollback
            // turns into a -1L return.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
                return -1L;
            }
            throw he;
        } finally {
            // A return from finally replaces the saved id or any pending exception with -1L when
            // the session fails to close.
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
                return -1L;
            }

        }
        return savedInstanceId;
    }

    public static AdoptionDetails getAdoptionDetailsById(final Long Id) {
        Session s = null;
        Transaction tx = null;
        AdoptionDetails results = null;

        try {
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            tx = s.beginTransaction();
            // get yields null when no row has this id; the entity is detached after the session
            // closes.
            results = s.get(AdoptionDetails.class, Id);
            tx.commit();
            return results;
        } catch (HibernateException he) {
            // A failed rollback is only logged; the original exception is rethrown.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
            }
            throw he;
        } finally {
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }

        }

    }

    public static Long updateAdoptionDetails(final AdoptionDetails adoptionDetails) {
        Session s = null;
        Transaction tx = null;
        Long updatedId = null;
        try {
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            // update requires adoptionDetails to carry the id of an existing row; the returned
            // value is that same id.
            tx = s.beginTransaction();
            s.update(adoptionDetails);
            updatedId = adoptionDetails.getId();
            tx.commit();
        } catch (HibernateException he) {
            // Rollback then rethrow, or -1L when the rollback itself fails.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }

            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
                return -1L;
            }
            throw he;
        } finally {
            // A close failure returns -1L from finally, overriding both the result and any pending
            // exception.
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
                return -1L;
            }

        }
        return updatedId;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Metody do szukania przyjecia koncowego">
    public static Pz getPzByNaturalid(final String nrdokumentuPz, final String nrDostawcy) {
        Session s = null;
        Transaction tx = null;
        Pz resultRecord = null;
        try {

            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            tx = s.beginTransaction();
            // Looks up a receipt by document number and vendor number together.
            Property nrDoc = Property.forName("nrdokumentuPz");
            Property nrDost = Property.forName("nrDostawcy");
            Criteria criteria = s.createCriteria(Pz.class);
            // uniqueResult gives null when nothing matches and throws NonUniqueResultException, a
            // HibernateException, when several rows match, which is then rolled back and rethrown.
            resultRecord = (Pz) criteria.add(nrDoc.eq(nrdokumentuPz)).add(nrDost.eq(nrDostawcy)).uniqueResult();
            tx.commit();
            return resultRecord;
        } catch (HibernateException he) {
            // When the rollback fails the method returns null instead of throwing, so null can
            // mean not found or failure.
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
                return null;
            }
            throw he;
        } finally {
            // A close failure also returns null from finally, discarding a found record.
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
                return null;
            }

        }

    }

    public static List<PzDetails> getAllPzDetails(final Long pzId) {
        Session s = null;
        Transaction tx = null;
        List<PzDetails> details = null;
        try {
            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            tx = s.beginTransaction();
            // load returns a proxy; calling getPzDetails initializes it, so a missing id throws
            // ObjectNotFoundException, which is rolled back and rethrown.
            Pz pz = s.load(Pz.class, pzId);
            // The list is read inside the transaction; what it holds after the session closes
            // depends on how Pz maps its details.
            details = pz.getPzDetails();
            tx.commit();
            return details;
        } catch (HibernateException he) {
            try {
                if (tx != null && s.isOpen()) {
                    tx.rollback();
                }
            } catch (HibernateException he1) {
                // w logu zapisz bez zass blad rollback i blad realny
                log.error(he.getMessage(), he1);
                // null is returned only when the rollback after a failure itself fails, or, in
                // finally, when closing fails.
                return null;
            }
            throw he;
        } finally {
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
                return null;
            }

        }

    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Metody do pobierania danych przyjeciowych">
    /**
     * Metoda pobierajaca informacje na temat przyjecicia koncowego
     *
     * @param axConnection polaczenie z baza AX
     * @param endedPzNumbersTab numery przyjc koncowychm
     * @param nrDostawcy numer dosawcy przyjmowanego z awizo
     *
     */
    public static Map<String, Map<String, String>> getEndedPzData(final Connection axConnection, final String[] endedPzNumbersTab, final String nrDostawcy) throws SQLException {
        // Works in two steps: it first checks which of the given numbers exist in the by-advice
        // slip view, then reads the dated lines of each found slip for the vendor and sums them
        // into one entry per slip.
        findEndedPz.trace("***************GetEndedPzData***********");
        Double value = 0.0;
        List<Map<String, String>> trnbrRows = null;
        Set<String> packingSlipNumbers = null;
        List<Map<String, String>> detailRows = null;
        Map<String, Map<String, String>> results = new HashMap<>();
        StringBuilder endedPzNumbersForQuery = null;
        try {
            endedPzNumbersForQuery = new StringBuilder();
            packingSlipNumbers = new HashSet<>();
            StringBuilder trnbrQuery = new StringBuilder("SELECT PackingSlipId as xxtr_trnbr "
                    + "FROM WfwVendPackingSlipByAwizoView_Bon as main "
                    + "WHERE main.PackingSlipId IN(");

            // Blank entries are skipped; for {"PZ1", "", "PZ2"} the list becomes 'PZ1','PZ2'. The
            // first non-blank entry is detected by the builder still being blank.
            for (String onePzNumber : endedPzNumbersTab) {
                if (StringUtils.isBlank(onePzNumber)) {
                    continue;
                }
                if (!StringUtils.isBlank(endedPzNumbersForQuery.toString())) {
                    endedPzNumbersForQuery.append(",");
                }
                endedPzNumbersForQuery.append("'" + escapeSqlLiteral(onePzNumber) + "'");
            }

            trnbrQuery.append(endedPzNumbersForQuery);
            trnbrQuery.append(")");
            findEndedPz.debug("Zapytanie szukjace szczegolow Pz koncowego : " + trnbrQuery.toString());
            // Only numbers the view returns are kept, and a slip listed for several advices
            // appears once in the set.
            trnbrRows = IntegrationAX.execute(axConnection, trnbrQuery.toString());
            for (Map<String, String> row : trnbrRows) {
                String trnbr = row.get("xxtr_trnbr");
                packingSlipNumbers.add(trnbr);
            }
            detailRows = new ArrayList<>();
            // packingSlipNumbers is a HashSet, so each number is queried once, in no fixed order; the
            // rows of one slip stay together.
            for (String packingSlipNumber : packingSlipNumbers) {
                StringBuilder query2 = new StringBuilder("SELECT PzSzcze.PackingSlipId as PZNUMBER, PzSzcze.Qty as tr_qty_loc, Price as tr_price, PzSzcze.DeliveryDate as tr_effdate, PzSzcze.InventLocationId as tr_site "
                        + "FROM WfwVendPackingSlipTransView_Bon as PzSzcze "
                        + "WHERE PzSzcze.PackingSlipId = ");
                // One query per slip, restricted to the vendor and to DeliveryDate after the
                // configured cutoff, so the cutoff is read once per slip.
                query2 = query2.append("'").append(escapeSqlLiteral(packingSlipNumber)).append("'");
                query2 = query2.append(" AND PzSzcze.DeliveryDate > '");
                query2 = query2.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
                query2 = query2.append(" AND PzSzcze.VendAccount = '");
                query2 = query2.append(escapeSqlLiteral(nrDostawcy)).append("'");
                findEndedPz.debug("Zapytanie szukjace szczegolow Pz koncowego :" + query2.toString());
                List<Map<String, String>> tempResult = IntegrationAX.execute(axConnection, query2.toString());
                detailRows.addAll(tempResult);
            }
            for (Map<String, String> row : detailRows) {
                // A new map is built for every row and put under the slip number, so the entry
                // left for a slip carries the DATE and RECEPTION of its last row and the running
                // VALUE.
                Map<String, String> endedPzDetails = new HashMap<String, String>();
                String pzNumber = row.get("PZNUMBER");
                String tr_qty_loc = row.get("tr_qty_loc");
                String tr_price = row.get("tr_price");
                String tr_effdate = row.get("tr_effdate");
                String reception = row.get("tr_site");
                if (StringUtils.isBlank(endedPzDetails.get("RECEPTION"))) {
                    endedPzDetails.put("RECEPTION", reception);
                }
                // value is the running total of this slip's rows, which come one after another: it
                // starts again at a slip's first row. For example, rows of price 2.5 × qty 4 and then
                // 1.0 × qty 3 of one slip give VALUE 10.0 and then 13.0. Double.valueOf throws
                // NumberFormatException on a non-numeric price or quantity, and NullPointerException
                // on a missing one.
                value = Double.valueOf(tr_price) * Double.valueOf(tr_qty_loc) + (results.containsKey(pzNumber) ? value : 0.0);
                // The total is rounded to two decimals by P0023GetData.round and stored as text.
                endedPzDetails.put("VALUE", String.valueOf(P0023GetData.round(value, 2)));
                endedPzDetails.put("DATE", tr_effdate);
                results.put(pzNumber, endedPzDetails);
            }
            // Slips with no lines after the cutoff are absent from the map; an array with only
            // blank numbers still sends the first query.
            return results;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Metoda pobierajaca informacje na temat przyjecicia koncowego
     *
     * @param axConnection polaczenie z baza AX
     * @param endedPzNumbersTab numery przyjc koncowychm
     * @param nrDostawcy numer dosawcy przyjmowanego z awizo
     * @param spolka kod spolki
     *
     */
    public static Map<String, Map<String, String>> getEndedPzData(final Connection axConnection, final String[] endedPzNumbersTab, final String nrDostawcy, final String spolka) throws SQLException {
        findEndedPz.trace("***************GetEndedPzData***********");
        Double value = 0.0;
        List<Map<String, String>> trnbrRows = null;
        Set<String> packingSlipNumbers = null;
        List<Map<String, String>> detailRows = null;
        Map<String, Map<String, String>> results = new HashMap<>();
        StringBuilder endedPzNumbersForQuery = null;
        try {
            endedPzNumbersForQuery = new StringBuilder();
            packingSlipNumbers = new HashSet<>();
            StringBuilder trnbrQuery = new StringBuilder("SELECT PackingSlipId as xxtr_trnbr "
                    + "FROM WfwVendPackingSlipByAwizoView_Bon as main "
                    + "WHERE main.PackingSlipId IN(");

            for (String onePzNumber : endedPzNumbersTab) {
                if (StringUtils.isBlank(onePzNumber)) {
                    continue;
                }
                if (!StringUtils.isBlank(endedPzNumbersForQuery.toString())) {
                    endedPzNumbersForQuery.append(",");
                }
                endedPzNumbersForQuery.append("'" + escapeSqlLiteral(onePzNumber) + "'");
            }

            trnbrQuery.append(endedPzNumbersForQuery);
            trnbrQuery.append(")");
            // The slip check is restricted to spolka as well.
            trnbrQuery.append(" AND main.COMPANY = '");
            trnbrQuery.append(escapeSqlLiteral(spolka));
            trnbrQuery.append("'");
            findEndedPz.debug("Zapytanie szukjace szczegolow Pz koncowego : " + trnbrQuery.toString());
            trnbrRows = IntegrationAX.execute(axConnection, trnbrQuery.toString());
            for (Map<String, String> row : trnbrRows) {
                String trnbr = row.get("xxtr_trnbr");
                packingSlipNumbers.add(trnbr);
            }
            detailRows = new ArrayList<>();
            for (String packingSlipNumber : packingSlipNumbers) {
                StringBuilder query2 = new StringBuilder("SELECT PzSzcze.PackingSlipId as PZNUMBER, PzSzcze.Qty as tr_qty_loc, Price as tr_price, PzSzcze.DeliveryDate as tr_effdate, PzSzcze.InventLocationId as tr_site "
                        + "FROM WfwVendPackingSlipTransView_Bon as PzSzcze "
                        + "WHERE PzSzcze.PackingSlipId = ");
                query2 = query2.append("'").append(escapeSqlLiteral(packingSlipNumber)).append("'");
                query2 = query2.append(" AND PzSzcze.DeliveryDate > '");
                query2 = query2.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
                query2 = query2.append(" AND PzSzcze.VendAccount = '");
                query2 = query2.append(escapeSqlLiteral(nrDostawcy)).append("'");
                // Each slip's lines are also filtered by COMPANY.
                query2 = query2.append(" AND PzSzcze.COMPANY = '");
                query2 = query2.append(escapeSqlLiteral(spolka));
                query2 = query2.append("'");
                findEndedPz.debug("Zapytanie szukjace szczegolow Pz koncowego :" + query2.toString());
                List<Map<String, String>> tempResult = IntegrationAX.execute(axConnection, query2.toString());
                detailRows.addAll(tempResult);
            }
            for (Map<String, String> row : detailRows) {
                Map<String, String> endedPzDetails = new HashMap<String, String>();
                String pzNumber = row.get("PZNUMBER");
                String tr_qty_loc = row.get("tr_qty_loc");
                String tr_price = row.get("tr_price");
                String tr_effdate = row.get("tr_effdate");
                String reception = row.get("tr_site");
                if (StringUtils.isBlank(endedPzDetails.get("RECEPTION"))) {
                    endedPzDetails.put("RECEPTION", reception);
                }
                // Same running total as the overload without spolka: it restarts at the first row
                // of each slip, so with rows 2.5 × 4 then 1.0 × 3 of one slip VALUE becomes 10.0
                // and then 13.0.
                value = Double.valueOf(tr_price) * Double.valueOf(tr_qty_loc) + (results.containsKey(pzNumber) ? value : 0.0);
                endedPzDetails.put("VALUE", String.valueOf(P0023GetData.round(value, 2)));
                endedPzDetails.put("DATE", tr_effdate);
                results.put(pzNumber, endedPzDetails);
            }
            return results;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Metoda pobierajaca informacje na temat przyjecicia koncowego
     *
     * @param axConnection polaczenie z baza AX
     * @param endedPzNumber przyjecie konncowe
     * @param nrDostawcy numer dostawcy przyjmowanego z awizo
     *
     */
    public static Map<String, Map<String, String>> getEndedPzData(final Connection axConnection, final String endedPzNumber, final String nrDostawcy) throws SQLException {
        findEndedPz.trace("***************GetEndedPzData***********");
        Double value = 0.0;
        List<Map<String, String>> trnbrRows = null;
        Set<String> packingSlipNumbers = null;
        List<Map<String, String>> detailRows = null;
        Map<String, Map<String, String>> results = new HashMap<>();
        StringBuilder endedPzNumbersForQuery = null;
        try {
            endedPzNumbersForQuery = new StringBuilder();
            packingSlipNumbers = new HashSet<>();
            // Checks the single number against the slip lines view instead of the by-advice view
            // used by the array overloads.
            StringBuilder trnbrQuery = new StringBuilder("SELECT PackingSlipId as xxtr_trnbr "
                    + "FROM WfwVendPackingSlipTransView_Bon WHERE PackingSlipId IN (");

            // A null number is escaped to null and concatenated as the text null inside quotes.
            endedPzNumbersForQuery.append("'" + escapeSqlLiteral(endedPzNumber) + "'");

            trnbrQuery.append(endedPzNumbersForQuery);
            trnbrQuery.append(")");

            findEndedPz.debug("Zapytanie szukjace szczegolow Pz koncowego : " + trnbrQuery.toString());
            trnbrRows = IntegrationAX.execute(axConnection, trnbrQuery.toString());
            // The set holds only the slip numbers this query returned for the one given number.
            for (Map<String, String> row : trnbrRows) {
                String trnbr = row.get("xxtr_trnbr");
                packingSlipNumbers.add(trnbr);
            }
            detailRows = new ArrayList<>();
            for (String packingSlipNumber : packingSlipNumbers) {
                StringBuilder query2 = new StringBuilder("SELECT PzSzcze.PackingSlipId as PZNUMBER, PzSzcze.Qty as tr_qty_loc, Price as tr_price, PzSzcze.DeliveryDate as tr_effdate, PzSzcze.InventLocationId as tr_site "
                        + "FROM WfwVendPackingSlipTransView_Bon as PzSzcze "
                        + "WHERE PzSzcze.PackingSlipId = ");
                query2 = query2.append("'").append(escapeSqlLiteral(packingSlipNumber)).append("'");
                query2 = query2.append(" AND PzSzcze.DeliveryDate > '");
                query2 = query2.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
                query2 = query2.append(" AND PzSzcze.VendAccount = '");
                query2 = query2.append(escapeSqlLiteral(nrDostawcy)).append("'");
                findEndedPz.debug("Zapytanie szukjace szczegolow Pz koncowego :" + query2.toString());
                List<Map<String, String>> tempResult = IntegrationAX.execute(axConnection, query2.toString());
                detailRows.addAll(tempResult);
            }
            for (Map<String, String> row : detailRows) {
                Map<String, String> endedPzDetails = new HashMap<String, String>();
                String pzNumber = row.get("PZNUMBER");
                String tr_qty_loc = row.get("tr_qty_loc");
                String tr_price = row.get("tr_price");
                String tr_effdate = row.get("tr_effdate");
                String reception = row.get("tr_site");
                if (StringUtils.isBlank(endedPzDetails.get("RECEPTION"))) {
                    endedPzDetails.put("RECEPTION", reception);
                }
                // value is never reset here: it adds up every detail row of every slip found. Rows
                // 2.5 × 4 and 1.0 × 3 give 10.0 and then 13.0, and each row's total is written to
                // its slip's entry.
                value = Double.valueOf(tr_price) * Double.valueOf(tr_qty_loc) + value;
                endedPzDetails.put("VALUE", String.valueOf(P0023GetData.round(value, 2)));
                endedPzDetails.put("DATE", tr_effdate);
                results.put(pzNumber, endedPzDetails);
            }
            return results;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Metoda pobierajaca informacje na temat przyjecicia koncowego
     *
     * @param axConnection polaczenie z baza AX
     * @param endedPzNumber przyjecie konncowe
     * @param nrDostawcy numer dostawcy przyjmowanego z awizo
     * @param spolka kod spolki
     *
     */
    public static Map<String, Map<String, String>> getEndedPzData(final Connection axConnection, final String endedPzNumber, final String nrDostawcy, final String spolka) throws SQLException {
        findEndedPz.trace("***************GetEndedPzData***********");
        Double value = 0.0;
        List<Map<String, String>> trnbrRows = null;
        Set<String> packingSlipNumbers = null;
        List<Map<String, String>> detailRows = null;
        Map<String, Map<String, String>> results = new HashMap<>();
        StringBuilder endedPzNumbersForQuery = null;
        try {
            endedPzNumbersForQuery = new StringBuilder();
            packingSlipNumbers = new HashSet<>();
            StringBuilder trnbrQuery = new StringBuilder("SELECT PackingSlipId as xxtr_trnbr "
                    + "FROM WfwVendPackingSlipTransView_Bon WHERE PackingSlipId IN (");

            endedPzNumbersForQuery.append("'" + escapeSqlLiteral(endedPzNumber) + "'");

            trnbrQuery.append(endedPzNumbersForQuery);
            trnbrQuery.append(")");
            // COMPANY restriction on the existence check.
            trnbrQuery.append(" AND COMPANY = '");
            trnbrQuery.append(escapeSqlLiteral(spolka));
            trnbrQuery.append("'");
            findEndedPz.debug("Zapytanie szukjace szczegolow Pz koncowego : " + trnbrQuery.toString());
            trnbrRows = IntegrationAX.execute(axConnection, trnbrQuery.toString());
            for (Map<String, String> row : trnbrRows) {
                String trnbr = row.get("xxtr_trnbr");
                packingSlipNumbers.add(trnbr);
            }
            detailRows = new ArrayList<>();
            for (String packingSlipNumber : packingSlipNumbers) {
                StringBuilder query2 = new StringBuilder("SELECT PzSzcze.PackingSlipId as PZNUMBER, PzSzcze.Qty as tr_qty_loc, Price as tr_price, PzSzcze.DeliveryDate as tr_effdate, PzSzcze.InventLocationId as tr_site "
                        + "FROM WfwVendPackingSlipTransView_Bon as PzSzcze "
                        + "WHERE PzSzcze.PackingSlipId = ");
                query2 = query2.append("'").append(escapeSqlLiteral(packingSlipNumber)).append("'");
                query2 = query2.append(" AND PzSzcze.DeliveryDate > '");
                query2 = query2.append(P0023GetData.modyfiCurrentDate(getNumberOfDaysBack())).append("'");
                query2 = query2.append(" AND PzSzcze.VendAccount = '");
                query2 = query2.append(escapeSqlLiteral(nrDostawcy)).append("'");
                // And on the detail query for each slip.
                query2 = query2.append(" AND PzSzcze.COMPANY = '");
                query2 = query2.append(escapeSqlLiteral(spolka));
                query2 = query2.append("'");
                findEndedPz.debug("Zapytanie szukjace szczegolow Pz koncowego :" + query2.toString());
                List<Map<String, String>> tempResult = IntegrationAX.execute(axConnection, query2.toString());
                detailRows.addAll(tempResult);
            }
            for (Map<String, String> row : detailRows) {
                Map<String, String> endedPzDetails = new HashMap<String, String>();
                String pzNumber = row.get("PZNUMBER");
                String tr_qty_loc = row.get("tr_qty_loc");
                String tr_price = row.get("tr_price");
                String tr_effdate = row.get("tr_effdate");
                String reception = row.get("tr_site");
                if (StringUtils.isBlank(endedPzDetails.get("RECEPTION"))) {
                    endedPzDetails.put("RECEPTION", reception);
                }
                // Accumulates over all detail rows, as in the three-argument single-number
                // overload.
                value = Double.valueOf(tr_price) * Double.valueOf(tr_qty_loc) + value;
                endedPzDetails.put("VALUE", String.valueOf(P0023GetData.round(value, 2)));
                endedPzDetails.put("DATE", tr_effdate);
                results.put(pzNumber, endedPzDetails);
            }
            return results;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            throw e;
        }

    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="metody do pobierania przyjcia o podanym Id">

    /**
     * Metoda pobierajaca informacje o przyjciu na podstawie Id poprzez
     * wykorzystanie Huberate. Bd s przez to automatycznie pobierane elementy
     * zalene od przyjcia.
     *
     * @param pzId identyfikator przyjcia
     * @return rekord przyjcia z listami zalenymi
     *
     */
    public static Pz getPzById(final Long pzId) {
        // Unlike the other Hibernate readers, this one does not roll back on failure: the
        // exception is rethrown as is, and a close failure is thrown from finally.
        Session s = null;
        Transaction tx = null;
        Pz results = null;
        try {

            s = HibernateUtil.getSession();
            if (s == null || s.isOpen() == false) {
                throw new HibernateException("Sesja jest null lub zamknieta!");
            }
            tx = s.beginTransaction();
            // load returns a proxy; it is initialised here, before the session closes, so the
            // caller gets the receipt already read. A missing id throws ObjectNotFoundException.
            results = s.load(Pz.class, pzId);
            Hibernate.initialize(results);
            tx.commit();
            return results;
        } catch (HibernateException he) {
            // No rollback or logging; closing the session in finally is the only cleanup.
            throw he;
        } finally {
            try {
                if (s != null && s.isOpen()) {
                    s.close();
                }
            } catch (HibernateException he) {
                throw he;
            }

        }

    }
    // <editor-fold defaultstate="collapsed" desc="metoda pobierajaca ustawienie aplikacji co do ilosci dni mozliwych do uwzglednienia w wyszukiwaniu">

    /**
     * Metoda pobierajaca liczb dni wstecz jakie ma uwzgldni w szukaniu
     * przyjc
     *
     * @return liczba dni wstecz
     *
     */
    public static int getNumberOfDaysBack() {
        // Stays 0 when the configuration table has no matching row.
        int number = 0;
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder();
        // The key is bound as a named parameter instead of being concatenated into the SQL.
        builder.setQuery("select * from pm_cust_tabela_konfiguracyjna where klucz=:textcol");

        builder.addScalar("klucz", StandardBasicTypes.STRING);
        builder.addScalar("wartosc", StandardBasicTypes.STRING);
        builder.setParameter("textcol", "liczba_dni_wstecz");
        // Each row comes back as a map with the two declared scalars, klucz and wartosc.
        List<Map<String, Object>> data = finder.find(builder);
        for (int index = 0; index < data.size(); index++) {
            String nazwaKonfiguracji = data.get(index).get("klucz").toString();
            // The key is compared again in Java, and the first matching row ends the loop.
            if (nazwaKonfiguracji.compareTo("liczba_dni_wstecz") == 0) {
                String wartoscString = data.get(index).get("wartosc").toString();
                // Integer.valueOf throws NumberFormatException for a non-integer value, and a null
                // wartosc throws NullPointerException on toString.
                int wartoscInt = Integer.valueOf(wartoscString);
                // The result is always zero or negative: a stored 30 becomes -30, -7 stays -7 and
                // 0 stays 0. Every date-filtered query passes this to
                // P0023GetData.modyfiCurrentDate.
                if (wartoscInt > 0) {
                    wartoscInt *= -1;
                }
                number = wartoscInt;
                break;
            }
        }
        return number;
    }
    //</editor-fold>
// </editor-fold>
}
