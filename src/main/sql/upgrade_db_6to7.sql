-- Version 7: contacts, their outcome history and the code lists of the contact screens.

-- Contacts (prospects, stato L lead, E in progress, N not interested, C customer, F closed): contacts map and list (query 68), contact form (query 69), scouting result (query 73: scoutid, scoutsource), contact_save. Row id 'new' is the new-contact template (syncstate -1, never sent) that option CN0001_NEWCONTACTSQL resets.
CREATE TABLE IF NOT EXISTS contatto (id TEXT PRIMARY KEY, stato TEXT DEFAULT 'L', nome TEXT, categoria TEXT, tipo TEXT, indirizzo TEXT, cap TEXT, citta TEXT, prov TEXT, email TEXT, web TEXT, telefono TEXT, cellulare TEXT, esito TEXT, esitoinfo TEXT, appresoda TEXT, appresodanote TEXT, noteagente TEXT, lat TEXT, lon TEXT, htmlfull TEXT, utente TEXT, scoutid TEXT, scoutsource TEXT, syncstate INTEGER DEFAULT 0);
INSERT OR IGNORE INTO contatto (id, stato, nome, categoria, tipo, indirizzo, cap, citta, prov, email, web, telefono, cellulare, esito, esitoinfo, appresoda, appresodanote, noteagente, lat, lon, htmlfull, utente, scoutid, scoutsource, syncstate) VALUES ('new', 'L', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', 'nd', 'nd', '', '', '', '', -1);

-- Outcome history of a contact (esitodata yyyyMMdd): contact form history list (esitodata, esito, esitoinfo)
CREATE TABLE IF NOT EXISTS contattostorico (id INTEGER PRIMARY KEY AUTOINCREMENT, contatto_id TEXT, esitodata TEXT, esito TEXT, esitoinfo TEXT, agente_id TEXT, syncstate INTEGER DEFAULT 0);

-- Code lists of the contact screens (lista contatto_stato, contatto_esito, contatto_categoria, contatto_tipo, contatto_appresoda, contatto_user): spinners (queries 70/71: value, descr)
CREATE TABLE IF NOT EXISTS contattolista (lista TEXT, value TEXT, descr TEXT, ordine INTEGER DEFAULT 0, PRIMARY KEY (lista, value));
