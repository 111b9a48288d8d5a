/*
 * Builds SQL text against vendor, bank account, item, charge code, invoice and packing slip views,
 * runs it through IntegrationAX, and returns rows as maps keyed by column alias. Other helpers
 * query the workflow's user, role, organizational unit, position, process and sequence services.
 * Each caller value put inside SQL quotes passes through escapeSql first. Most AX lookups come in
 * pairs, where the overload taking spolka adds a COMPANY condition. getSupplierDataByNip closes
 * the connection it is given, and the buyer and bank account lookups by a single code open and
 * close their own, while the other AX methods leave the caller's connection open. The archive
 * exports run a main query, then pass the collected customer codes through createAndExecuteQuery
 * and mergeList to add name and NIP columns to each row.
 */
package com.valdador.timlibrary.util.P0023;

import com.plusmpm.CUF.util.extension.InternalDataBase;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessState;
import com.valdador.timlibrary.integrations.IntegrationAX;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.client.wfbase.BaseException;

/** Klasa służąca do przechowywania metod, które pobierają dane z bazy AX
 *
 */
public class P0023GetData {

	/**
	 * Shared log4j logger. Most methods log an exception here and then rethrow it. GenerateNextNr,
	 * round and GetUserInOUWithPosition log it and return a fallback value instead.
	 */
	public static Logger log = Logger.getLogger(P0023GetData.class);

	/**
	 * Doubles every single quote so the value stays inside one SQL string literal, e.g. O'Neil
	 * becomes O''Neil. A null input returns null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/** Metoda służąca do pobrania szczegółów dotyczących dostawcy na podstawie podanego kodu dostawcy
	 * @param con połączenie z bazą AX
	 * @param supplierData lista mapować w których w polu KOD_DOSTAWCY znajduje się kod dostawcy
	 * @return Mapa map. <kod dostawcy, itemMap gdzie klucze to: BRANZYSTA (login z prefiksem TIMSA/), NAZWA_DOSTAWCY, WARUNKI_PLATNOSCI, KOD_DOSTAWCY, FORMA_CZEKU, WALUTA>
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static Map<String,Map<String,String>> getSupplierDetails(Connection con, List<Map<String,String>> supplierData) throws ClassNotFoundException, SQLException {
		// The result maps each supplier code the view returns to that row's own map. The BRANZYSTA
		// entry in the row is rewritten below, either to a login the user service knows or to an
		// empty string.
		List<Map<String,String>> queryResult = null;
		Map<String,Map<String,String>> result = null;
		try{
			log.debug("=== Pobieranie danych dostawcy ===");
			result = new HashMap<>();
			// BRANZYSTA is built in SQL by putting TIMSA/ before UserLogin, so a view login JKOWAL
			// arrives as TIMSA/JKOWAL.
			StringBuilder query = new StringBuilder("SELECT AccountNum as KOD_DOSTAWCY, 'TIMSA/'+ UserLogin as BRANZYSTA, Name As NAZWA_DOSTAWCY, PaymTermId as WARUNKI_PLATNOSCI, PaymModeId as FORMA_CZEKU, Currency as WALUTA FROM dbo.WfwVendTableView_Bon WHERE AccountNum IN (");
			String codes = "";
			// Joins the quoted, escaped codes with commas, e.g. A1 and B'2 give 'A1','B''2'.
			// Entries whose KOD_DOSTAWCY is null or empty are skipped, and a repeated code is just
			// listed twice.
			for(Map<String,String> data : supplierData){
				String code = escapeSql(data.get("KOD_DOSTAWCY"));
				if(code != null && !code.isEmpty()){
				    if(codes.compareTo("") != 0)
					   codes = codes.concat(",");
				    codes = codes.concat("'");
				    codes = codes.concat(code);
					codes = codes.concat("'");
				}
			}
	    	// With no usable code the IN list would be empty, so the empty map is returned and the
	    	// database is never queried.
	    	if(codes.isEmpty())
	    		return result;
	    	query = query.append(codes);
			query = query.append(")");
			queryResult = IntegrationAX.execute(con, query.toString());
			log.debug("Dane z AX: "+queryResult.toString());
						
			// Fetched once, before the loop, and reused for every row's login check.
			UserService userService = ServiceFactory.getUserService();
			
			for(Map<String,String> map : queryResult){
				
			    //Sprawdzenie czy BRANZYSTA ma taki login w systemie
										
				if(!(map.get("BRANZYSTA") == null || map.get("BRANZYSTA").isEmpty()) ){
				   log.debug("BRANZYSTA: "+map.get("BRANZYSTA").toString());
				   try {
					   // The first lookup uses the login exactly as built. If no user comes back,
					   // or the user's full name equals the login ignoring case, a second attempt
					   // follows.
					   User user = userService.getUser(map.get("BRANZYSTA"));
					   if(user == null || user.getFullName().compareToIgnoreCase(map.get("BRANZYSTA")) == 0) {
						  // The second attempt lowercases the whole login and then restores the
						  // upper-case prefix, e.g. TIMSA/JKowal becomes TIMSA/jkowal. If this
						  // also fails the same test, the value is blanked. Otherwise the
						  // normalized login replaces the original in the row.
						  user = userService.getUser(map.get("BRANZYSTA").toLowerCase().replaceAll("timsa/", "TIMSA/"));
						  if(user == null || user.getFullName().compareToIgnoreCase(map.get("BRANZYSTA")) == 0)
						   {
						     log.debug("Nie ma takiego użytkownika. Pusty branżysta.");
						     map.put("BRANZYSTA", "");
						   }
						  else {
							    log.debug("BRANZYSTA znajduje sie w systemie: "+map.get("BRANZYSTA").toLowerCase().replaceAll("timsa/", "TIMSA/").toString());
							    map.put("BRANZYSTA", map.get("BRANZYSTA").toLowerCase().replaceAll("timsa/", "TIMSA/"));
						  }
					   }	
				   } catch (Exception e) {
					  map.put("BRANZYSTA", ""); //branżysta nie istnieje
				   }
				}
				
				// Keyed by the code as the view returns it. If the view gives several rows for one
				// code, the last row replaces the earlier ones.
				result.put(map.get("KOD_DOSTAWCY"), map);
			}			
			return result;
		}catch(NullPointerException e){
			// Only NullPointerException and SQLException are logged here. A ClassNotFoundException
			// or other runtime error from IntegrationAX propagates without a log entry.
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Same lookup and BRANZYSTA login normalization as the two-argument version, restricted to one
	 * company.
	 */
	public static Map<String,Map<String,String>> getSupplierDetails(Connection con, List<Map<String,String>> supplierData, String spolka) throws ClassNotFoundException, SQLException {
		List<Map<String,String>> queryResult = null;
		Map<String,Map<String,String>> result = null;
		try{
			log.debug("=== Pobieranie danych dostawcy ===");
			result = new HashMap<>();
			StringBuilder query = new StringBuilder("SELECT AccountNum as KOD_DOSTAWCY, 'TIMSA/'+ UserLogin as BRANZYSTA, Name As NAZWA_DOSTAWCY, PaymTermId as WARUNKI_PLATNOSCI, PaymModeId as FORMA_CZEKU, Currency as WALUTA FROM dbo.WfwVendTableView_Bon WHERE AccountNum IN (");
			String codes = "";
			for(Map<String,String> data : supplierData){
				String code = escapeSql(data.get("KOD_DOSTAWCY"));
				if(code != null && !code.isEmpty()){
					if(codes.compareTo("") != 0)
						codes = codes.concat(",");
					codes = codes.concat("'");
					codes = codes.concat(code);
					codes = codes.concat("'");
				}
			}
			if(codes.isEmpty())
				return result;
			query = query.append(codes);
			query = query.append(")");
			// The company condition is ANDed after the closing parenthesis, giving WHERE
			// AccountNum IN ('A1','B2') AND COMPANY = 'X'.
			query = query.append(" AND COMPANY = '");
			query = query.append(escapeSql(spolka));
			query = query.append("'");
			queryResult = IntegrationAX.execute(con, query.toString());
			log.debug("Dane z AX: "+queryResult.toString());

			UserService userService = ServiceFactory.getUserService();

			for(Map<String,String> map : queryResult){

                //Sprawdzenie czy BRANZYSTA ma taki login w systemie

				if(!(map.get("BRANZYSTA") == null || map.get("BRANZYSTA").isEmpty()) ){
					log.debug("BRANZYSTA: "+map.get("BRANZYSTA").toString());
					try {
						// Same two-step login check as the overload without spolka. Any exception
						// from the user service blanks the value rather than ending the loop.
						User user = userService.getUser(map.get("BRANZYSTA"));
						if(user == null || user.getFullName().compareToIgnoreCase(map.get("BRANZYSTA")) == 0) {
							user = userService.getUser(map.get("BRANZYSTA").toLowerCase().replaceAll("timsa/", "TIMSA/"));
							if(user == null || user.getFullName().compareToIgnoreCase(map.get("BRANZYSTA")) == 0)
							{
								log.debug("Nie ma takiego użytkownika. Pusty branżysta.");
								map.put("BRANZYSTA", "");
							}
							else {
								log.debug("BRANZYSTA znajduje sie w systemie: "+map.get("BRANZYSTA").toLowerCase().replaceAll("timsa/", "TIMSA/").toString());
								map.put("BRANZYSTA", map.get("BRANZYSTA").toLowerCase().replaceAll("timsa/", "TIMSA/"));
							}
						}
					} catch (Exception e) {
						map.put("BRANZYSTA", ""); //branżysta nie istnieje
					}
				}

				// A later row for the same code overwrites an earlier one here as well.
				result.put(map.get("KOD_DOSTAWCY"), map);
			}
			return result;
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/** Metoda służąca do pobrania adresu dotyczącego dostawcy na podstawie podanego kodu dostawcy
	 * @param con połączenie z bazą AX
	 * @param supplierData lista mapować w których w polu KOD_DOSTAWCY znajduje się kod dostawcy
	 * @return Mapa map. <kod dostawcy, itemMap gdzie klucze to: MIASTO, KOD, KOD_DOSTAWCY>
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static Map<String,Map<String,String>> getSupplierAdress(Connection con, List<Map<String,String>> supplierData)  throws ClassNotFoundException, SQLException{
		// Returns a map from supplier code to a row holding MIASTO, KOD and KOD_DOSTAWCY. Codes
		// the view does not know are simply absent from the map.
		List<Map<String,String>> queryResult = null;
		Map<String,Map<String,String>> result = null;
		try{
			result = new HashMap<>();
			StringBuilder query = new StringBuilder("SELECT AccountNum as KOD_DOSTAWCY, City as MIASTO, ZipCode as KOD FROM dbo.WfwVendTableView_Bon WHERE AccountNum IN(");
			String codes = "";
			for(Map<String,String> data : supplierData){
			    String code = escapeSql(data.get("KOD_DOSTAWCY"));
			    if(code != null && !code.isEmpty()){
			    	if(codes.compareTo("") != 0)
				      codes = codes.concat(",");
			    	codes = codes.concat("'");
			        codes = codes.concat(code);
			        codes = codes.concat("'");
			    }
			}
		    // Returns the empty map without a query when no supplier entry has a usable code.
		    if(codes.isEmpty())
		    	return result;
		    query = query.append(codes);
		    query = query.append(")");
		    queryResult = IntegrationAX.execute(con, query.toString());
		    // Rows are keyed by KOD_DOSTAWCY, so the last row for a repeated code wins.
		    for(Map<String,String> map : queryResult)
				result.put(map.get("KOD_DOSTAWCY"), map);
			
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}
		
	    return result;
	}

    /**
     * Company-restricted variant of the address lookup. It builds the same IN list and appends AND
     * COMPANY after it.
     */
    public static Map<String,Map<String,String>> getSupplierAdress(Connection con, List<Map<String,String>> supplierData, String spolka)  throws ClassNotFoundException, SQLException{
	    List<Map<String,String>> queryResult = null;
	    Map<String,Map<String,String>> result = null;
	    try{
		    result = new HashMap<>();
		    StringBuilder query = new StringBuilder("SELECT AccountNum as KOD_DOSTAWCY, City as MIASTO, ZipCode as KOD FROM dbo.WfwVendTableView_Bon WHERE AccountNum IN(");
		    String codes = "";
		    for(Map<String,String> data : supplierData){
			    String code = escapeSql(data.get("KOD_DOSTAWCY"));
			    if(code != null && !code.isEmpty()){
				    if(codes.compareTo("") != 0)
					    codes = codes.concat(",");
				    codes = codes.concat("'");
				    codes = codes.concat(code);
				    codes = codes.concat("'");
			    }
		    }
		    if(codes.isEmpty())
		    	return result;
		    query = query.append(codes);
		    query = query.append(")");
		    // The condition sits after the IN list's closing parenthesis, so both filters apply to
		    // every row.
		    query = query.append(" AND COMPANY = '");
		    query = query.append(escapeSql(spolka));
		    query = query.append("'");
		    queryResult = IntegrationAX.execute(con, query.toString());
		    for(Map<String,String> map : queryResult)
			    result.put(map.get("KOD_DOSTAWCY"), map);

	    }catch(NullPointerException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    }catch(SQLException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    }

	    return result;
    }

	/** Metoda służąca do pobrania numeru NIP dotyczącego dostawcy na podstawie podanego kodu dostawcy
	 * @param mfgxDataBase połączenie z bazą AX
	 * @param supplierData lista mapować w których w polu KOD_DOSTAWCY znajduje się kod dostawcy
	 * @return Mapa map. <kod dostawcy, itemMap gdzie klucze to: NIP, KOD_DOSTAWCY>
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static Map<String,Map<String,String>> getSupplierNipByCode(Connection mfgxDataBase, List<Map<String,String>> supplierData) throws ClassNotFoundException, SQLException{
		// Same batching pattern as the address lookup, but it only selects the NIP. The connection
		// is left open for the caller.
		List<Map<String,String>> queryResult = null;
		Map<String,Map<String,String>> result = null;
		try{
			result = new HashMap<>();
			StringBuilder query = new StringBuilder("SELECT VATNum as NIP, AccountNum as KOD_DOSTAWCY FROM dbo.WfwVendTableView_Bon WHERE AccountNum IN(");
			String codes = "";
			for(Map<String,String> data : supplierData){
		        String code = escapeSql(data.get("KOD_DOSTAWCY"));
		        if(code != null && !code.isEmpty()){
	        		if(codes.compareTo("") != 0)
		 		      codes = codes.concat(",");
	        		codes = codes.concat("'");
		        	codes = codes.concat(code);
		        	codes = codes.concat("'");
		        }
		    }
	        // Skips the query entirely when the list holds no non-empty code.
	        if(codes.isEmpty())
	        	return result;
	        query = query.append(codes);
		    query = query.append(")");
		    queryResult = IntegrationAX.execute(mfgxDataBase, query.toString());
		    // Each row is keyed by its own KOD_DOSTAWCY, so a caller can look up the NIP by the
		    // code it passed in.
		    for(Map<String,String> map : queryResult)
				result.put(map.get("KOD_DOSTAWCY"), map);
			
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}
		
	    return result;
	}

    /**
     * Company-restricted NIP lookup. The IN list is built exactly as in the two-argument version.
     */
    public static Map<String,Map<String,String>> getSupplierNipByCode(Connection mfgxDataBase, List<Map<String,String>> supplierData, String spolka) throws ClassNotFoundException, SQLException{
	    List<Map<String,String>> queryResult = null;
	    Map<String,Map<String,String>> result = null;
	    try{
		    result = new HashMap<>();
		    StringBuilder query = new StringBuilder("SELECT VATNum as NIP, AccountNum as KOD_DOSTAWCY FROM dbo.WfwVendTableView_Bon WHERE AccountNum IN(");
		    String codes = "";
		    for(Map<String,String> data : supplierData){
			    String code = escapeSql(data.get("KOD_DOSTAWCY"));
			    if(code != null && !code.isEmpty()){
				    if(codes.compareTo("") != 0)
					    codes = codes.concat(",");
				    codes = codes.concat("'");
				    codes = codes.concat(code);
				    codes = codes.concat("'");
			    }
		    }
		    if(codes.isEmpty())
		    	return result;
		    query = query.append(codes);
		    query = query.append(")");
		    // The escaped spolka is quoted and ANDed after the IN list.
		    query = query.append(" AND COMPANY = '");
		    query = query.append(escapeSql(spolka));
		    query = query.append("'");
		    queryResult = IntegrationAX.execute(mfgxDataBase, query.toString());
		    for(Map<String,String> map : queryResult)
			    result.put(map.get("KOD_DOSTAWCY"), map);

	    }catch(NullPointerException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    }catch(SQLException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    }

	    return result;
    }

	/** Metoda służąca do pobrania danych z bazy AX na podstawie kodu dostawcy
	 * @param mfgxDataBase połączenie z bazą AX
	 * @param code Kod dostawcy
	 * @return Lista mapa, gdzie klucze to: KOD_DOSTAWCY, NIP, ULICA1, ULICA2
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static List<Map<String,String>> getSupplierDataByCode(Connection mfgxDataBase, String code) throws ClassNotFoundException, SQLException{
		// Looks up one supplier code and returns the rows unkeyed, in the order IntegrationAX
		// gives them. The caller's connection stays open.
		List<Map<String,String>> result = null;
		try{
			String query = "SELECT AccountNum as KOD_DOSTAWCY, VATNum as NIP, Street as ULICA1, Street as ULICA2 FROM dbo.WfwVendTableView_Bon WHERE AccountNum = '";
			// A null code makes escapeSql return null, and String.concat then throws
			// NullPointerException, which is logged and rethrown.
			query = query.concat(escapeSql(code));
			query = query.concat("'");
			result = IntegrationAX.execute(mfgxDataBase, query);
		} catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		} catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}
		
	    return result;
	}

    /**
     * Single-code lookup limited to one company. The condition is appended after the closing quote
     * of the account number.
     */
    public static List<Map<String,String>> getSupplierDataByCode(Connection mfgxDataBase, String code, String spolka) throws ClassNotFoundException, SQLException{
	    List<Map<String,String>> result = null;
	    try{
		    String query = "SELECT AccountNum as KOD_DOSTAWCY, VATNum as NIP, Street as ULICA1, Street as ULICA2 FROM dbo.WfwVendTableView_Bon WHERE AccountNum = '";
		    query = query.concat(escapeSql(code));
		    query = query.concat("'");
		    // The leading space keeps AND COMPANY apart from the closing quote of the account
		    // literal.
		    query = query.concat(" AND COMPANY = '");
		    query = query.concat(escapeSql(spolka));
		    query = query.concat("'");
		    result = IntegrationAX.execute(mfgxDataBase, query);
	    } catch(NullPointerException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    } catch(SQLException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    }

	    return result;
    }

	/** Metoda służąca do pobrania danych z bazy AX na podstawie numeru NIP podanego dostawcy
	 * @param con połączenie z bazą AX
	 * @param nip Numer NIP
	 * @return Lista mapa, gdzie klucze to: KOD_DOSTAWCY, ULICA1, ULICA2
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static List<Map<String,String>> getSupplierDataByNip(Connection con, String nip) throws ClassNotFoundException, SQLException{
		// Finds supplier rows by NIP rather than by code and returns all matches, because more
		// than one supplier can share a NIP.
		List<Map<String,String>> result = null;
		try{
			// The stored VATNum is stripped of hyphens and trimmed before the comparison, so the
			// caller must pass the NIP without hyphens or spaces. For example, 123-456-78-90 in AX
			// matches 1234567890.
			String query = "SELECT AccountNum as KOD_DOSTAWCY, Street as ULICA1, Street as ULICA2 FROM dbo.WfwVendTableView_Bon WHERE LTRIM(RTRIM(REPLACE(VATNum, '-', ''))) = '";
			query = query.concat(escapeSql(nip));
			query = query.concat("'");
			result = IntegrationAX.execute(con, query);
		} catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		} catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			// The finally block closes the caller's connection, so the connection cannot be reused
			// after this call. A null connection raises NullPointerException here, and that
			// replaces any exception thrown by the try block.
			try{
				if(con!=null){
					if(!con.isClosed())
						con.close();
				}else
					throw new NullPointerException("Connection is null");
			} catch(NullPointerException e){
				log.error(e.getMessage(), e);
				throw e;
			}
		}
		
	    return result;
	}

    /**
     * NIP lookup limited to one company. It closes the passed connection in finally, just like the
     * overload without spolka.
     */
    public static List<Map<String,String>> getSupplierDataByNip(Connection con, String nip, String spolka) throws ClassNotFoundException, SQLException{
	    List<Map<String,String>> result = null;
	    try{
		    String query = "SELECT AccountNum as KOD_DOSTAWCY, Street as ULICA1, Street as ULICA2 FROM dbo.WfwVendTableView_Bon WHERE LTRIM(RTRIM(REPLACE(VATNum, '-', ''))) = '";
		    query = query.concat(escapeSql(nip));
		    query = query.concat("'");
		    // The company condition follows the NIP literal. The NIP still has to arrive without
		    // hyphens.
		    query = query.concat(" AND COMPANY = '");
		    query = query.concat(escapeSql(spolka));
		    query = query.concat("'");
		    result = IntegrationAX.execute(con, query);
	    } catch(NullPointerException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    } catch(SQLException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    } finally {
		    // Runs on success and on failure. The connection belongs to the caller but is closed
		    // here.
		    try{
			    if(con!=null){
				    if(!con.isClosed())
					    con.close();
			    }else
				    throw new NullPointerException("Connection is null");
		    } catch(NullPointerException e){
			    log.error(e.getMessage(), e);
			    throw e;
		    }
	    }

	    return result;
    }

	/** Metoda służąca do pobrania loginów użytkowników z "OU" z daną rolą jako lista stringów
	 * @param ou Nazwa "OU"
	 * @param role Id roli
	 * @return Login użytkowników
	 * @throws NullPointerException
	 * @throws BaseException
	 */
	public static List<String> getUserInOUByRole(String ou, String role) throws NullPointerException, BaseException {
		// Returns the user names of people who both belong to a unit with the given name and hold
		// the given role.
		try{
			UserFinder userFinder = FinderFactory.getUserFinder();
			
			OrganizationalUnitFinder organizationalUnitFinder = FinderFactory.getOrganizationalUnitFinder();
			// Several units can share one name, and the users of all of them are pooled.
			List<OrganizationalUnit> organizationalUnits = organizationalUnitFinder.findByName(ou);
			
			List<User> usersInOu = new ArrayList<>();
			for(OrganizationalUnit organizationalUnit : organizationalUnits){
				List<User> usersForOu = userFinder.findByOU(organizationalUnit.getSymbol());
				usersInOu.addAll(usersForOu);
			}
			
			// Find role id
			RoleService roleService = ServiceFactory.getRoleService();
			// getRole is called with probdo as both of its first two arguments and the role id. If
			// no role comes back, foundRole.getId throws, and the exception is logged and
			// rethrown.
			Role foundRole = roleService.getRole("probdo", "probdo", role);
			//get users by role id
			List<User> usersInRole = userFinder.findByRoleId(foundRole.getId());
			//return only users in organizational unit
			usersInRole.retainAll(usersInOu);
			// retainAll above keeps a role holder only if it equals some user collected from the
			// units, so the match depends on User.equals.
			ArrayList<String> resultUsers = new ArrayList<>();
			for(int i = 0; i < usersInRole.size(); i++){
				resultUsers.add(usersInRole.get(i).getUserName());
			}
			return resultUsers;
			
		} catch (Exception e) {
			// Rethrowing a caught Exception compiles because of precise rethrow: only the checked
			// exceptions the try block can actually throw, here BaseException, leave the method.
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/** Metoda służąca do pobrania kupujących (osób odpowiedzialnych za danego dostawcę) poprzez przekazanie kodu dostawcy
	 * @param supplierCode Kod dostawcy
	 * @return Zbiór loginów
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 */
	public static Set<String> getStorekeeperBySupplierCode(String supplierCode) throws SQLException, ClassNotFoundException{
		
		// Opens its own AX connection and closes it in finally, so the caller passes only the
		// code.
		Connection con = null;
		Set<String> results = new HashSet<String>();
		List<Map<String, String>> result = null;
		
		try{
			// Selects the raw UserLogin, without the TIMSA/ prefix that getSupplierDetails adds.
			StringBuilder query = new StringBuilder("SELECT UserLogin AS KUPUJACY FROM dbo.WfwVendTableView_Bon WHERE AccountNum='");
			query = query.append(escapeSql(supplierCode));
			query = query.append("'");
			
			con = IntegrationAX.getConnectionWithAX();
			result = IntegrationAX.execute(con, query.toString());
			// Blank logins are dropped, and the set removes duplicates when the view has several
			// rows for one code.
			for(Map<String, String> row : result){	
				String buyerLogin = row.get("KUPUJACY");
				if(!StringUtils.isBlank(buyerLogin))
					results.add(buyerLogin);
			}
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}finally {
			try{
				// Closes the connection opened above only if it is still open.
				if(con!=null){
					if(!con.isClosed())
						con.close();
				}else
					throw new NullPointerException("Connection is null");
			}catch(NullPointerException e){
				log.error(e.getMessage(), e);
				throw e;
			}
		}
		
		return results;
	}
	
	/** Metoda służąca do pobrania kolejnego numeru transakcji
	 * @return Nr transakcji, null w przypadku wystąpnienia błędów
	 */
	public static String GenerateNextNr() {
		// Produces the next transaction number as text, or null if the sequence service fails.
		try {
			SequenceService sequenceService = ServiceFactory.getSequenceService();
			String sequenceName = "nrTransakcji";
			// Creates the counter on first use, so getNextSequenceValue has a sequence to read.
			if (!sequenceService.sequenceExist(sequenceName))
				sequenceService.createSequence(sequenceName, 1, 1);
			long number = sequenceService.getNextSequenceValue(sequenceName);

			// prefix "01" followed by the number left-padded with zeros to 14 digits
			int numberLength = String.valueOf(number).length();
			// The pad count is 14 minus the digit count. For example, 42 gives 12 zeros and
			// 01000000000042, which is 16 characters. A number with more than 14 digits makes the
			// count negative, so the loop runs zero times and the number is appended unpadded.
			int stringLength = 14 - numberLength;
			StringBuilder nr = new StringBuilder();
			nr.append("01");
			for (int i = 0; i < stringLength; i++) {
				nr.append("0");
			}
			nr.append(String.valueOf(number));
			return nr.toString();
		} catch (Exception e) {
			// The failure is logged and the method falls through to return null, so callers must
			// check for null.
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/** Metoda służąca do pobrania danych (NAZWA_BANKU, KONTO_BANKOWE) dostawcy poprzez przekazanie kodu dostawcy
	 * @param supplierCode Kod dostawcy
	 * @return Lista map
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 */
	public static List<Map<String, String>> getAccountNumberBySupplierCode(String supplierCode) throws SQLException, ClassNotFoundException{
		// Lists every bank account row for one supplier, unsorted, using a connection this method
		// opens and closes.
		Connection con = null;
		List<Map<String, String>> result = null;
		try{
			// Filters on VendAccount, the supplier code column of the bank account view.
			StringBuilder query = new StringBuilder("SELECT BankAccountId as NAZWA_BANKU, BankAccountNumber as KONTO_BANKOWE FROM WfwVendBankAccountView_Bon WHERE VendAccount='");
			query = query.append(escapeSql(supplierCode));
			query = query.append("'");
			
			con = IntegrationAX.getConnectionWithAX();
			result = IntegrationAX.execute(con, query.toString());
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}finally {
			try{
				if(con!=null){
					if(!con.isClosed())
						con.close();
				}else
					throw new NullPointerException("Connection is null");
			}catch(NullPointerException e){
				log.error(e.getMessage(), e);
				throw e;
			}
		}
		return result;
	}

    /**
     * Company-restricted variant of the bank account lookup, with its own connection that is
     * closed in finally.
     */
    public static List<Map<String, String>> getAccountNumberBySupplierCode(String supplierCode, String spolka) throws SQLException, ClassNotFoundException{
	    Connection con = null;
	    List<Map<String, String>> result = null;
	    try{
		    StringBuilder query = new StringBuilder("SELECT BankAccountId as NAZWA_BANKU, BankAccountNumber as KONTO_BANKOWE FROM WfwVendBankAccountView_Bon WHERE VendAccount='");
		    query = query.append(escapeSql(supplierCode));
		    query = query.append("'");
		    // Both literals are escaped. The company condition follows the supplier code.
		    query = query.append(" AND COMPANY = '");
		    query = query.append(escapeSql(spolka));
		    query = query.append("'");

		    con = IntegrationAX.getConnectionWithAX();
		    result = IntegrationAX.execute(con, query.toString());
	    }catch(NullPointerException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    }catch(SQLException e){
		    log.error(e.getMessage(), e);
		    throw e;
	    }finally {
		    try{
			    if(con!=null){
				    if(!con.isClosed())
					    con.close();
			    }else
				    throw new NullPointerException("Connection is null");
		    }catch(NullPointerException e){
			    log.error(e.getMessage(), e);
			    throw e;
		    }
	    }
	    return result;
    }
	
    /** Metoda służąca do pobrania nazw "OU", w których są stanowiska z rolą przekazaną przez parametr
	 * @param searchPositionRoleName Nazwa roli
	 * @return Zbiór nazw "OU"
	 */
	public static Set<String> GetAllOUWithPosition(String searchPositionRoleName){
		
		// Collects the distinct names of units that contain at least one position with the given
		// role.
		try{
			Set<String> searchOU = new HashSet<String>();
			
			RoleService roleService = ServiceFactory.getRoleService();
			// Uses the same probdo arguments as getUserInOUByRole. A missing role ends in
			// NullPointerException on getId.
			Role foundRole = roleService.getRole("probdo", "probdo", searchPositionRoleName);
			
			PositionFinder positionFinder = FinderFactory.getPositionFinder();
			// The array passed to findByRole names organizationalUnit. The loop then reads each
			// position's unit and skips positions that have none.
			List<Position> positionsWithRole = positionFinder.findByRole(foundRole.getId(), new String[]{"organizationalUnit"});
				
			for(Position onePosition : positionsWithRole){
				OrganizationalUnit oneOu = onePosition.getOrganizationalUnit();
				if(oneOu != null){
					// A Set, so two positions in the same unit, or in units sharing a name, add
					// the name once.
					searchOU.add(oneOu.getName());
				}
			}
			
			return searchOU;
		}catch(NullPointerException nullEx){
			// The NullPointerException is rethrown unchanged, without logging.
			throw nullEx;
		}	
		
	}	
	
	/** Metoda pobierająca z bazy AX pierwsze konto dotyczące dostawcy
	 * @param mfgDataBase Połączenie z bazą AX
	 * @param documentData Identyfikator dokumentu
	 * @param supplierData Kod dostawcy
	 * @return itemMapa postaci <Kod dostawcy, itemMap gdzie klucze to : KONTO_BANKOWE, NAZWA_BANKU, KOD_DOSTAWCY>
     * @throws Exception 
	 */
	public static Map<String,Map<String,String>> getFirstActiveAccountForSuppliers(Connection mfgDataBase, String documentData, List<Map<String,String>> supplierData) throws Exception{
		// For each supplier, returns one bank account row: the first one under the sort below.
		List<Map<String,String>> queryResult = null;
		Map<String,Map<String,String>> result = null;
		try{
			result = new HashMap<>();
			StringBuilder query = new StringBuilder("SELECT BankAccountId as NAZWA_BANKU, BankAccountNumber as KONTO_BANKOWE, VendAccount as KOD_DOSTAWCY FROM WfwVendBankAccountView_Bon WHERE VendAccount IN (");
			String codes = "";
			for(Map<String,String> data : supplierData){
				String code = escapeSql(data.get("KOD_DOSTAWCY"));
				if(code != null && !code.isEmpty()){
				    if(codes.compareTo("") != 0)
				      codes = codes.concat(",");
				    codes = codes.concat("'");
				    codes = codes.concat(code);
					codes = codes.concat("'");
				}
			}
	    	if(codes.isEmpty())
	    		return result;
	    	query = query.append(codes);
			query = query.append(")");
			// Sorting by bank account id means the first row for each supplier has the lowest
			// NAZWA_BANKU in the database collation.
			query = query.append(" ORDER BY NAZWA_BANKU ");
			queryResult = IntegrationAX.execute(mfgDataBase, query.toString());
			for(Map<String,String> map : queryResult){
				// putIfAbsent keeps that first row. For example, rows for A1 with ids B and A
				// arrive sorted as A, B, and A is kept.
				result.putIfAbsent(map.get("KOD_DOSTAWCY"), map);
			}			
			
		}catch(Exception e){
			// Unlike most methods in this class, this one logs and rethrows every exception.
			log.error(e.getMessage(), e);
			throw e;
		}
		return result;
		
	}

    /**
     * Company-restricted version of the first-account lookup. It keeps the same ordering rule.
     */
    public static Map<String,Map<String,String>> getFirstActiveAccountForSuppliers(Connection mfgDataBase, String documentData, List<Map<String,String>> supplierData, String spolka) throws Exception{
	    List<Map<String,String>> queryResult = null;
	    Map<String,Map<String,String>> result = null;
	    try{
		    result = new HashMap<>();
		    StringBuilder query = new StringBuilder("SELECT BankAccountId as NAZWA_BANKU, BankAccountNumber as KONTO_BANKOWE, VendAccount as KOD_DOSTAWCY FROM WfwVendBankAccountView_Bon WHERE VendAccount IN (");
		    String codes = "";
		    for(Map<String,String> data : supplierData){
			    String code = escapeSql(data.get("KOD_DOSTAWCY"));
			    if(code != null && !code.isEmpty()){
				    if(codes.compareTo("") != 0)
					    codes = codes.concat(",");
				    codes = codes.concat("'");
				    codes = codes.concat(code);
				    codes = codes.concat("'");
			    }
		    }
		    if(codes.isEmpty())
		    	return result;
		    query = query.append(codes);
		    query = query.append(")");
		    query = query.append(" AND COMPANY = '");
		    query = query.append(escapeSql(spolka));
		    query = query.append("'");
		    // ORDER BY has to come after every WHERE condition, so it is appended last.
		    query = query.append(" ORDER BY NAZWA_BANKU ");
		    queryResult = IntegrationAX.execute(mfgDataBase, query.toString());
		    for(Map<String,String> map : queryResult){
			    // The first row per supplier code wins, so the company filter must already have
			    // been applied by the query.
			    result.putIfAbsent(map.get("KOD_DOSTAWCY"), map);
		    }

	    }catch(Exception e){
		    log.error(e.getMessage(), e);
		    throw e;
	    }
	    return result;

    }
	
	/**
	 * Method find usernames for given role and organization unit
	 * @param OUName Name of Organizational Unit
	 * @param roleName ID role
	 * @param packageId Package ID
	 * @return list of usernames for Organizational Unit and role
	 */
	public static ArrayList<String> GetUserInOUWithPosition(String OUName, String roleName, String packageId){
		// Returns the names of users in any unit called OUName whose role list has an entry
		// matching both roleName and packageId.
		ArrayList<String> usersIds=new ArrayList<>();

		try{
			//Get all OU with selected name
			OrganizationalUnitFinder organizationalUnitFinder = FinderFactory.getOrganizationalUnitFinder();
			// A null from the finder is turned into NullPointerException, which the catch block
			// below logs.
			List<OrganizationalUnit> allOU = organizationalUnitFinder.findByName(OUName);
			if(allOU==null)
			{
				throw new NullPointerException();
			}
			UserFinder userFinder = FinderFactory.getUserFinder();
			RoleFinder roleFinder = FinderFactory.getRoleFinder();
			//Go through all OU and get all users in OU
			for(OrganizationalUnit organizationalUnit : allOU)
			{
				// Users are fetched per unit symbol, because units with the same name have
				// different symbols.
				List<User> alluserInOU = userFinder.findByOU(organizationalUnit.getSymbol());
				if(alluserInOU==null)
				{
					throw new NullPointerException();
				}
				//check user role for user in OU
				for(User user : alluserInOU)
				{
					// Roles are read one finder call per user. A user is added once for every
					// matching role entry and once for every unit of that name, so the list can
					// hold duplicates.
					List<Role> roles = roleFinder.findByUserName(user.getUserName());
					for(Role role : roles)
					{
						// Both role id and package id must match exactly. A null roleName or
						// packageId throws inside compareTo and ends the search.
						if(role.getRoleId().compareTo(roleName)==0 && role.getPackageId().compareTo(packageId)==0)
							usersIds.add(user.getUserName());
					}
				}
			}
		}catch(Exception ex){
			// Errors are only logged, so the caller gets whatever was collected before the
			// failure, possibly an empty list.
			log.error(ex.getMessage(), ex);
		}
		return usersIds;
	}
	
	/**
	 * Returns today's date shifted by days in the default time zone as yyyy-MM-dd.
	 */
	public static String modyfiCurrentDate(int days) throws NullPointerException {
		
		try{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			// A negative value moves back; for example, -1 gives yesterday and 30 gives the date a
			// month ahead.
			calendar.add(Calendar.DATE, days);
			String date = simpleDateFormat.format(calendar.getTime());
			return date;
		} catch(NullPointerException e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Rounds number to rpl decimal places and returns 0.0 on any failure.
	 */
	public static Double round(Double number, int rpl)
	{
		try
		{
			// Scales, rounds half up to a long, and scales back. For example, 1.2345 with rpl 2
			// becomes 123.45, then 123, then 1.23. A null number fails on unboxing, so the method
			// returns 0.0.
			Double p = Math.pow(10,rpl);
			Double val = number*p;
			Long temp = Math.round(val);
			Double tempDouble = temp.doubleValue();
			return (tempDouble/p);
		}catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
		}
		return 0.0;	
	}
						
	/**
	 * Builds the invoice export for one day. It reads invoice rows, then adds Kontrahent and Nip
	 * to each row from the customer view.
	 */
	public static List<Map<String, String>> getArchInvoiceData(Connection conAX, String date) throws ClassNotFoundException, SQLException {
			
		List<Map<String, String>> result = null;
		try{
			String query = "SELECT InvoiceId as 'Nr faktury', InvoiceDate as 'Data wystawienia', CustAccount as 'Kod klienta', SiteTIM as 'Oddział TIM', DueDate as 'Data płatności', NetAmount as 'Kwota netto', GrossAmount as 'Kwota brutto' FROM WfwCustInvoiceJourView_Bon WHERE ";
			
			// A given date is compared as a quoted literal, so its text must be in a format the
			// database accepts for InvoiceDate.
			if(date != null) {
				query += "InvoiceDate = '"+escapeSql(date)+"'";
			} else {
				// With no date, the filter uses yesterday. CONVERT with style 101 cuts GETDATE to
				// a date string, the outer CONVERT turns it back into midnight, and DATEADD
				// subtracts one day.
				query += "InvoiceDate = DATEADD(day, -1, CONVERT(DATETIME, CONVERT(varchar(10), GETDATE(), 101)))";
			}
			result = IntegrationAX.execute(conAX, query);
			
			int iloscDanych = result.size();
			String allKk ="";
			// Builds one comma-separated list of quoted customer codes, duplicates included. No ;
			// is inserted, so createAndExecuteQuery sends it as a single IN query.
			for(int i = 0; i < iloscDanych ; i++)
			{
				String nrKlienta = escapeSql(result.get(i).get("Kod klienta"));
				if(!StringUtils.isBlank(allKk))
					allKk = allKk.concat(",");
				allKk = allKk.concat("'");
				allKk = allKk.concat(nrKlienta);
				allKk = allKk.concat("'");
			}
			//query for Kontrahent
			List<Map<String, String>> nazwaKlienta_kodKlienta = null;
			// The query stops after the column name, and createAndExecuteQuery appends the in
			// (...) part.
			query = "SELECT CustName as Kontrahent, CustAccountNum as 'Kod klienta' FROM tim.LM_CustVendTableView WHERE CustAccountNum ";
			nazwaKlienta_kodKlienta = createAndExecuteQuery(query, conAX, allKk);
			//necessary to maintain the sequence of variables, in case of getting less queries with different parameters
			mergeList(result, nazwaKlienta_kodKlienta, "Kod klienta","Kontrahent" );
			
			List<Map<String, String>> nip_kodKlienta = null;
			query = "SELECT NIP as Nip, CustAccountNum as 'Kod klienta' FROM tim.LM_CustVendTableView WHERE CustAccountNum ";
			nip_kodKlienta = createAndExecuteQuery(query, conAX, allKk);
			// Each merge adds the column to every invoice row in place, with an empty string where
			// no customer matched.
			mergeList(result, nip_kodKlienta, "Kod klienta","Nip" );
			
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}
	    return result;
	}

	/**
	 * Builds the packing slip export for one day and adds Kontrahent and Nip to each row, in the
	 * same way as the invoice export.
	 */
	public static List<Map<String, String>> getArchWzData(Connection axConnection, String date) throws ClassNotFoundException, SQLException {
		
		int iloscElInWJednymZapytaniu = 1000; // because of ; separate query
		List<Map<String, String>> result = null;
		try{
			// Nr OH sprzedazy is derived from the PackingSlipId pattern. WZ/ and ZZ/WZ/ slips use
			// InventLocationId. Other W slips take two characters from position 3, so W-AB/5 gives
			// AB. Other ZZ/W slips take two characters from position 6. Anything else falls back
			// to InventLocationId. The WHEN order matters, because WZ/ also matches W%.
			String query = "SELECT DeliveryDate as 'Data wystawienia', CustAccount as 'Kod klienta', CreatedBy as 'Wystawiający', InvoiceId as 'Numer faktury', InventLocationId as 'Oddział TIM', PackingSlipId as 'Numer WZ',  case when PackingSlipId like 'WZ/%' then InventLocationId when PackingSlipId like 'W%' then SUBSTRING(PackingSlipId, 3,2) when PackingSlipId like 'ZZ/WZ/%' then InventLocationId when PackingSlipId like 'ZZ/W%' then SUBSTRING(PackingSlipId, 6,2) else InventLocationId end as 'Nr OH sprzedazy' FROM WfwCustPackingSlipJourView_Bon WHERE ";
					
			if(date != null) {
				// A given date becomes a quoted literal. Null falls back to yesterday's midnight,
				// as in the invoice export.
				query += "DeliveryDate = '"+escapeSql(date)+"'";
			} else {
				query += "DeliveryDate = DATEADD(day, -1, CONVERT(DATETIME, CONVERT(varchar(10), GETDATE(), 101)))";
			}
			result = IntegrationAX.execute(axConnection, query);
						
			int iloscDanych = result.size();
			String allKk ="";
			String allfaktura ="";
			for(int i = 0; i < iloscDanych ; i++)
			{
				// Customer codes are escaped before quoting. Duplicates are kept, and they only
				// make the IN list longer.
				String nrKlienta = escapeSql(result.get(i).get("Kod klienta"));
				if(!StringUtils.isBlank(allKk))
					allKk = allKk.concat(",");
				allKk = allKk.concat("'");
				allKk = allKk.concat(nrKlienta);
				allKk = allKk.concat("'");
				
				String faktura = result.get(i).get("Numer faktury");
				if(!StringUtils.isBlank(allfaktura))
					allfaktura = allfaktura.concat(",");
				allfaktura = allfaktura.concat("'");
				allfaktura = allfaktura.concat(faktura);
				allfaktura = allfaktura.concat("'");
				
				// A ; is appended after the element at index i when i is a nonzero multiple of
				// 1000 and not the last index. The next element then adds a comma, so chunks are
				// separated by ;, which is what createAndExecuteQuery splits on. With 2500 rows,
				// the breaks come after indices 1000 and 2000, giving chunks of 1001, 1000 and 499
				// codes.
				if(i != 0 && i%iloscElInWJednymZapytaniu == 0 && i!=iloscDanych-1){
					allKk = allKk.concat(";");
					allfaktura = allfaktura.concat(";");
				}
			}
			//query for kontrahent
			List<Map<String, String>> kontrahent_kodKlienta = null;
			query = "SELECT CustName as Kontrahent, CustAccountNum as 'Kod klienta' FROM tim.LM_CustVendTableView WHERE CustAccountNum ";
			// Runs one query per chunk and concatenates the results before merging.
			kontrahent_kodKlienta = createAndExecuteQuery(query, axConnection, allKk);
			mergeList(result, kontrahent_kodKlienta, "Kod klienta","Kontrahent" );

			//query for Nip
			List<Map<String, String>> nip_kodKlienta = null;
			query = "SELECT NIP as Nip, CustAccountNum as 'Kod klienta' FROM tim.LM_CustVendTableView WHERE CustAccountNum ";
			nip_kodKlienta = createAndExecuteQuery(query, axConnection, allKk);
			// The Nip lookup reuses the same chunked code list, so both lookups split the same
			// way.
			mergeList(result, nip_kodKlienta, "Kod klienta","Nip" );
			
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
	    }
		return result;
	}
	
	/**
	 * Runs queryPart once per chunk of inVariable and returns all rows together.
	 */
	static List<Map<String, String>> createAndExecuteQuery(String queryPart, Connection con, String inVariable) throws SQLException {
		List<Map<String, String>> result = new ArrayList<>();
		
		String query = "";
		
		// size of IN parameter is very big, because of that we need to split query into smaller queries.
		// separator is ;
		if(inVariable != null && inVariable.compareTo("") != 0)
		{
			// Splits on the two-character separator ;, so "'A','B';,'C'" gives the chunks 'A','B'
			// and 'C'. Each chunk is sent as queryPart in ('A','B') and so on.
			String[] tabVar = inVariable.split(";,");
			for(int i=0; i<tabVar.length; i++){
				query = queryPart;
				List<Map<String, String>> reusltPart = null;
				// Empty chunks are skipped. Each chunk's rows are appended in the order the chunks
				// appear.
				if(tabVar[i].compareTo("")!=0)
				{
					query = query.concat(" in (");
					query = query.concat(tabVar[i]);
					query = query.concat(")");
					reusltPart = IntegrationAX.execute(con, query);
					result.addAll(reusltPart);
				}
			}
		}
		
		// A null or empty inVariable yields an empty list and sends no query.
		return result;
	}
	
	// function merge value from ListB for keys with specfied idkey.
	static void mergeList(List<Map<String, String>> ListA, List<Map<String, String>> ListB, String idKey, String idVal ){
		// For each ListA row, the first ListB row whose idKey equals it ignoring case supplies
		// idVal. For example, an A row with Kod klienta k1 and a B row K1 with Nip 123 gives the A
		// row Nip 123. Rows with a null key or no match get an empty string. The cost grows with
		// the product of the two list sizes.
		for(int i=0; i<ListA.size(); i++)
		{
			boolean succes = false;
			String key1 = ListA.get(i).get(idKey);
			if(key1 != null){
				for(int j=0; j<ListB.size(); j++){
					String key2 = ListB.get(j).get(idKey);
					if( key2 != null && key1.compareToIgnoreCase(key2)==0){
						String val = ListB.get(j).get(idVal);
						ListA.get(i).put(idVal, val);
						succes = true;
						break;
					}
				}
			}
			
			if(succes == false)
			{
			  // Every ListA row ends up with idVal set, so export columns stay in the same order
			  // across rows.
			  ListA.get(i).put(idVal,"");
			}
		}
	}

	
	/**
	 * Searches the internal probdo index table with one equality filter per non-blank key of
	 * searchIndecies. It returns the matching rows with all columns.
	 */
	public static ArrayList<HashMap<String,String>> searchProcess(HashMap<String,String> searchIndecies, String sProcessId) throws Exception {
		
		ArrayList<HashMap<String,String>> result = null;
		
		Connection con = null;
		StringBuilder query = new StringBuilder("select * from pm_idx_probdo where ");
		StringBuilder queryFiltr = new StringBuilder();
		
		try{
			// Uses the internal workflow database, not AX, and releases the connection in finally.
			con = InternalDataBase.connect();
			result = new ArrayList<HashMap<String,String>>();
   			   			
			Set<String> set = searchIndecies.keySet();
			for (String key : set) 
			{
    		    // Blank keys are skipped. A non-empty filter gets " and " before each further
    		    // clause.
    		    if(!StringUtils.isBlank(key)){
					if (!StringUtils.isBlank(queryFiltr.toString()))
		    			queryFiltr.append(" and ");
    		    	// Each clause compares column and value with spaces removed and lowercased.
    		    	// For example, key nr and value 'FV 12' give LOWER(REPLACE(nr,'
    		    	// ',''))=LOWER(REPLACE('FV 12',' ','')). The key goes in as a column name, and
    		    	// the value goes through escapeSql.
    		    	queryFiltr.append("LOWER(REPLACE(");
					queryFiltr.append(key);
					queryFiltr.append(",' ',''))=LOWER(REPLACE('");
					queryFiltr.append(escapeSql(searchIndecies.get(key)));
					queryFiltr.append("',' ',''))");
    		    }
    		}
			query.append(queryFiltr);
			// The preset empty list is replaced by the query's result.
			result = InternalDataBase.executeQuery(con, query.toString());
			
		} catch(Exception e) {
			throw e;
		
		} finally {
			// Runs on success and on failure, so the internal connection is released either way.
			InternalDataBase.distconnect(con);
		}
		
		return result;
	}

	/**
	 * Lists every additional charge code with its description, without a company filter.
	 */
	public static List<Map<String, String>> getCostsType(Connection con) throws Exception
	{
		List<Map<String, String>> result = null;
		StringBuilder query = null;
		try
		{
			result = new ArrayList<Map<String, String>>();
			query = new StringBuilder("SELECT MARKUPCODE as KOSZTY, TXT as OPIS FROM tim.Wfw_AddChargeCodes");
			// The list created above is discarded and replaced by the query result.
			result = IntegrationAX.execute(con, query.toString());
		}catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw ex;
		}
		return result;
	}

	/**
	 * Charge codes for one company. spolka is escaped and placed in the WHERE clause.
	 */
	public static List<Map<String, String>> getCostsType(Connection con, String spolka) throws Exception
	{
		List<Map<String, String>> result = null;
		StringBuilder query = null;
		try
		{
			result = new ArrayList<Map<String, String>>();
			query = new StringBuilder("SELECT MARKUPCODE as KOSZTY, TXT as OPIS FROM tim.Wfw_AddChargeCodes WHERE COMPANY = '"+escapeSql(spolka)+"'");
			result = IntegrationAX.execute(con, query.toString());
		}catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw ex;
		}
		return result;
	}

	/**
	 * Returns the InventLocationId recorded for one awizo number and supplier within a company, or
	 * an empty string.
	 */
	public static String getReceptionForPz(Connection con, String PzNumebr, String kodDostawcy, String spolka) throws Exception
	{
		List<Map<String, String>> result = null;
		StringBuilder query = null;
		try
		{
			result = new ArrayList<Map<String, String>>();
			query = new StringBuilder("SELECT InventLocationId as ODBIOR FROM WfwAwizoTableView_Bon WHERE AwizoNum = '");
			// The PZ number and supplier code are trimmed before escaping, so a null in either
			// throws NullPointerException, which is logged and rethrown. spolka is not trimmed.
			query.append(escapeSql(PzNumebr.trim()));
			query.append("' AND VendAccount='");
			query.append(escapeSql(kodDostawcy.trim()));
			query.append("'");
			query.append(" AND COMPANY = '");
			query.append(escapeSql(spolka));
			query.append("'");
			result = IntegrationAX.execute(con, query.toString());

			// Returns the first non-blank ODBIOR in row order. Blank values are passed over, and
			// no usable row leads to the empty string below.
			for(Map<String, String> map : result)
			{
				String odbior = map.get("ODBIOR");
				if(!StringUtils.isBlank(odbior))
					return odbior;
			}
		}catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw ex;
		}
		return "";
	}

	/**
	 * Same reception lookup without the company condition.
	 */
	public static String getReceptionForPz(Connection con, String PzNumebr, String kodDostawcy) throws Exception
	{
		List<Map<String, String>> result = null;
		StringBuilder query = null;
		try
		{
			result = new ArrayList<Map<String, String>>();
			query = new StringBuilder("SELECT InventLocationId as ODBIOR FROM WfwAwizoTableView_Bon WHERE AwizoNum = '");
			query.append(escapeSql(PzNumebr.trim()));
			query.append("' AND VendAccount='");
			query.append(escapeSql(kodDostawcy.trim()));
			query.append("'");
			result = IntegrationAX.execute(con, query.toString());

			// The first non-blank ODBIOR wins, the same as in the company variant.
			for(Map<String, String> map : result)
			{
				String odbior = map.get("ODBIOR");
				if(!StringUtils.isBlank(odbior))
					return odbior;
			}
		}catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw ex;
		}
		return "";
	}

	/**
	 * Returns the first non-blank description for a charge code across all companies, or an empty
	 * string.
	 */
	public static String getCostsDescritpion(Connection con, String koszt) throws Exception
	{
		List<Map<String, String>> result = null;
		StringBuilder query = null;
		try
		{
			result = new ArrayList<Map<String, String>>();
			query = new StringBuilder("SELECT TXT as OPIS FROM tim.Wfw_AddChargeCodes WHERE MARKUPCODE='");
			query.append(escapeSql(koszt));
			query.append("'");
			result = IntegrationAX.execute(con, query.toString());

			// Rows with a blank OPIS are skipped rather than returned.
			for(Map<String, String> map : result)
			{
				String desc = map.get("OPIS");
				if(!StringUtils.isBlank(desc))
					return desc;
			}
		}catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw ex;
		}
		return "";
	}

	/**
	 * Company-restricted description lookup. It also falls back to an empty string.
	 */
	public static String getCostsDescritpion(Connection con, String koszt, String spolka) throws Exception
	{
		List<Map<String, String>> result = null;
		StringBuilder query = null;
		try
		{
			result = new ArrayList<Map<String, String>>();
			query = new StringBuilder("SELECT TXT as OPIS FROM tim.Wfw_AddChargeCodes WHERE MARKUPCODE='");
			query.append(escapeSql(koszt));
			query.append("'");
			query.append(" AND COMPANY = '");
			query.append(escapeSql(spolka));
			query.append("'");
			result = IntegrationAX.execute(con, query.toString());

			for(Map<String, String> map : result)
			{
				String desc = map.get("OPIS");
				if(!StringUtils.isBlank(desc))
					return desc;
			}
		}catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw ex;
		}
		return "";
	}

	/** Metoda służąca do pobrania nazwy dotyczącej produktu na podstawie podanego jego kodu
	 * @param mfgxDataBase połączenie z bazą AX
	 * @param code kod produktu
	 * @param spolka kod spółki
	 * @return mapa, gdzie klucze to: NAZWA, KOD_PRODUKTU
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static Map<String,String> getArticleNameByCode(Connection mfgxDataBase, String code, String spolka) throws ClassNotFoundException, SQLException{
		// Each matching row overwrites both keys, so with several rows the last one wins. No
		// matching row gives an empty map.
		List<Map<String,String>> queryResult = null;
		Map<String,String> result = null;
		try{
			result = new HashMap<>();
			StringBuilder query = new StringBuilder("SELECT ItemId as KOD_PRODUKTU, ItemName as NAZWA FROM dbo.WfwInventTableView_Bon WHERE ItemId = '");
			query.append(escapeSql(code));
			query.append("'");
			query.append(" AND COMPANY = '");
			query.append(escapeSql(spolka));
			query.append("'");
			queryResult = IntegrationAX.execute(mfgxDataBase, query.toString());
			for(Map<String,String> map : queryResult)
			{
				result.put("KOD_PRODUKTU", map.get("KOD_PRODUKTU"));
				result.put("NAZWA", map.get("NAZWA"));
			}
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}

		return result;
	}

	/**
	 * Item name lookup without the company filter. Same last-row-wins result map.
	 */
	public static Map<String,String> getArticleNameByCode(Connection mfgxDataBase, String code) throws ClassNotFoundException, SQLException{
		List<Map<String,String>> queryResult = null;
		Map<String,String> result = null;
		try{
			result = new HashMap<>();
			StringBuilder query = new StringBuilder("SELECT ItemId as KOD_PRODUKTU, ItemName as NAZWA FROM dbo.WfwInventTableView_Bon WHERE ItemId = '");
			query.append(escapeSql(code));
			query.append("'");
			queryResult = IntegrationAX.execute(mfgxDataBase, query.toString());
			for(Map<String,String> map : queryResult)
			{
				// Only two keys are copied, so any other column the view might add is dropped.
				result.put("KOD_PRODUKTU", map.get("KOD_PRODUKTU"));
				result.put("NAZWA", map.get("NAZWA"));
			}
		}catch(NullPointerException e){
			log.error(e.getMessage(), e);
			throw e;
		}catch(SQLException e){
			log.error(e.getMessage(), e);
			throw e;
		}

		return result;
	}
	
	/**
	 * Returns the ids of processes of one definition whose index values match searchVar and whose
	 * state equals processState.
	 */
	public static List<String> SearchProces(HashMap<String, Object> searchVar, String sProcessDefId, ProcessState processState) throws Exception
	{
		List<String> results = new ArrayList<>();
		try{
			ProcessFinder processFinder = FinderFactory.getProcessFinder();
			// The match on index values is done by the process finder. This method only filters
			// the result by state.
			List<com.valdador.pwfl.workflow.process.Process> processes = processFinder.findByIndexes(sProcessDefId, searchVar);
			//check if procss are in recuired state
			for(com.valdador.pwfl.workflow.process.Process process : processes){
				// Calls equals on the process's state, so a null processState matches nothing.
				if(process.getState().equals(processState))
					results.add(process.getProcessId());
			}
		
		}catch(Exception ex){
			throw ex;
		}
		return results;
	}
}
