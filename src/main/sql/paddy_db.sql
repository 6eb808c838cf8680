-- Schema of paddy_order.db, the app's database; the sync library works in the same file.
-- Statements are split on ';': no ';' inside a literal.

-- Sync library: its settings (rava_ip is written only by the licence server's answer)
CREATE TABLE setting (code TEXT PRIMARY KEY, value TEXT, type TEXT);
INSERT INTO setting (code, value, type) VALUES ('ravsync_range', '1', NULL);
INSERT INTO setting (code, value, type) VALUES ('ravsync_busyrange', '1', NULL);
INSERT INTO setting (code, value, type) VALUES ('data_timeout', '2', NULL);
INSERT INTO setting (code, value, type) VALUES ('connection_timeout', '1', NULL);
CREATE TABLE useraccount (userid TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, email TEXT, tel TEXT, primaryrole_id TEXT, pass TEXT);
CREATE TABLE logsync (id INTEGER PRIMARY KEY AUTOINCREMENT, entitycode TEXT, datatime TEXT, logstate TEXT, loginfo TEXT, entitytype TEXT);

-- App options (code/value), filled by the sync
CREATE TABLE options (code TEXT PRIMARY KEY, value TEXT);

-- App tables filled by the sync
-- Zones: zone list (GeographicActivity, zonageo, stato, zonageoid and the count of destinations) and the zone of the customer list
CREATE TABLE zonageo (zonageoid TEXT PRIMARY KEY, zonageo TEXT, stato TEXT DEFAULT '00');

-- Customers: customer list (CustomersListActivity: credito, stato, prioritario), cash totals (CashActivity, query 52: fido), price list and payment method of the orders
CREATE TABLE cliente (cliente_id TEXT PRIMARY KEY, ragso TEXT, listino_id TEXT, modpagam_id TEXT, fido NUMERIC, credito NUMERIC, stato TEXT DEFAULT '00', prioritario INTEGER DEFAULT 0);

-- Destinations: customer list (grouped by groupflag), customer home tabs (CustomerMainActivity, query 10: descr, subdescr), customer form (CustomerModifyFragment, queries 75/76: the form edits one destination, so billing and referent data are here), order tabs (DocumentActivity, query 78: deftab e/t/g), document creation and printing (query 67: printlayout JSON, canprint). The agent's edits set syncstate 0.
CREATE TABLE destinazione (cliente_id TEXT, destinazione_id TEXT, descr TEXT, subdescr TEXT, groupflag TEXT, zonageoid TEXT, zonageo TEXT, ragso TEXT, piva TEXT, cf TEXT, indirizzofat TEXT, cittafat TEXT, capfat TEXT, provinciafat TEXT, banca TEXT, iban TEXT, indirizzo TEXT, citta TEXT, provincia TEXT, cap TEXT, tel TEXT, mail TEXT, web TEXT, tel2 TEXT, fax1 TEXT, fax2 TEXT, cell1 TEXT, cell2 TEXT, mail2 TEXT, nomecognomerefer TEXT, datanascitarefer TEXT, luogonascitarefer TEXT, indirizzoresidenzarefer TEXT, cittarefer TEXT, provinciarefer TEXT, caprefer TEXT, telrefer TEXT, emailrefer TEXT, faxrefer TEXT, cellrefer TEXT, note TEXT, privacy TEXT DEFAULT 'nd', deftab TEXT DEFAULT 'e', printlayout TEXT, canprint INTEGER DEFAULT 1, doctipoout TEXT, doctipoin TEXT, vincolo_id TEXT, vincolo_descr TEXT, stato TEXT DEFAULT '00', prioritario INTEGER DEFAULT 0, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 1, PRIMARY KEY (cliente_id, destinazione_id));

-- Companies whose goods the agent sells: document summary (DocumentSummaryAdapter: azienda) and the intercode of items and documents
CREATE TABLE azienda (intercode TEXT PRIMARY KEY, azienda TEXT, indirizzo TEXT, piva TEXT);

-- Payment methods: document summary (modpagam, infopagam) and the item screen (query 15: modpagam_id, infopagam)
CREATE TABLE modpagam (modpagam_id TEXT PRIMARY KEY, modpagam TEXT, infopagam TEXT);

-- VAT rates: item screen (query 15: iva as an integer rate) and the VAT detail of the summary
CREATE TABLE iva (iva_id TEXT PRIMARY KEY, aliquota INTEGER, descr TEXT);

-- Items: item lists (descr, subdescr, cat), item screen (query 15: umisu, colli, pzxct, umxpz, formula, multipli, glotto lot mode N/F/L/D/M, padre_id), item notes (query 79: note1set, note2set JSON), warehouse (pzxct, umxpz, glotto, umisu)
CREATE TABLE articolo (articolo_id TEXT PRIMARY KEY, descr TEXT, subdescr TEXT, cat TEXT, intercode TEXT, fornitore_id TEXT, umisu TEXT, umisu2 TEXT, iva_id TEXT, colli NUMERIC DEFAULT 1, pzxct INTEGER DEFAULT 0, pesou NUMERIC DEFAULT 0, umxpz NUMERIC DEFAULT 1, formula NUMERIC DEFAULT 1, multipli INTEGER DEFAULT 0, glotto TEXT DEFAULT 'N', padre_id TEXT, padre_formula NUMERIC, guilayout TEXT DEFAULT '1,1,1,1', note1set TEXT, note2set TEXT, img TEXT);

-- Prices by price list: item lists (prezzolist) and item screen (query 15: prz)
CREATE TABLE listino (listino_id TEXT, articolo_id TEXT, prezzo NUMERIC, PRIMARY KEY (listino_id, articolo_id));

-- Lots of an item: item screen lots (query 39: lotto, lottodescr, lottodasca) and the return lots (lottotransit lists)
CREATE TABLE lotto (articolo_id TEXT, lotto TEXT, lottodescr TEXT, lottodasca TEXT, PRIMARY KEY (articolo_id, lotto));

-- Stock per agent, item and lot (agente_id '' = presale): warehouse views (WarehouseFragment: giacstart, giac, lottomod, lottodascamod, giacmod, giacstartmod), stock edit (queries 55/58), item screen (query 15/39: giac, lottoGiac)
CREATE TABLE magazzino (agente_id TEXT, articolo_id TEXT, lotto TEXT, lottodescr TEXT, lottodasca TEXT, giacstart NUMERIC DEFAULT 0, giac NUMERIC DEFAULT 0, lottomod TEXT, lottodascamod TEXT, giacstartmod NUMERIC DEFAULT 0, giacmod NUMERIC DEFAULT 0, PRIMARY KEY (agente_id, articolo_id, lotto));

-- Promotions: item screen tabs (query 15: promo_star, promo_summary, promo_tab, promo_descr, promo_tipo 1-4, promo_modop, promo_prezzo, promo_soglie JSON, sconto..sconto4, fulldescr, rifatturaz, tiporel) and the promo star filters of the item list
CREATE TABLE promo (promo_id TEXT PRIMARY KEY, descr TEXT, summary TEXT, tab TEXT, star TEXT DEFAULT '0', tipo TEXT, modop TEXT, prezzo NUMERIC, soglie TEXT, qntn NUMERIC, qntm NUMERIC, sconto NUMERIC DEFAULT 0, sconto2 NUMERIC DEFAULT 0, sconto3 NUMERIC DEFAULT 0, sconto4 NUMERIC DEFAULT 0, fulldescr TEXT, rifatturaz TEXT DEFAULT '0', rifatturazdescr TEXT, tiporel TEXT, intercode TEXT, datainizio TEXT, datafine TEXT);

-- Items of a promotion with their gift budget: promo item list (query 41: descrlist, omalist) and gift check (query 57: oma_dispo)
CREATE TABLE promoarticolo (promo_id TEXT, articolo_id TEXT, omaggi NUMERIC DEFAULT 0, PRIMARY KEY (promo_id, articolo_id));

-- Contract terms of a customer on an item: item screen (query 15: promocont_id, promocont_tipo, promocont_sconto..4, promocont_soglie JSON)
CREATE TABLE promocont (promocont_id TEXT PRIMARY KEY, cliente_id TEXT, articolo_id TEXT, tipo TEXT, sconto NUMERIC DEFAULT 0, sconto2 NUMERIC DEFAULT 0, sconto3 NUMERIC DEFAULT 0, sconto4 NUMERIC DEFAULT 0, soglie TEXT);

-- Past sales of an item to a destination: item screen history (query 14: s0 = datadoc yyyyMMdd, s1..s4 = qnt, omaggio, prezzo, sconto under the V1004_STORICO_INTESTA headers)
CREATE TABLE storico (cliente_id TEXT, destinazione_id TEXT, articolo_id TEXT, datadoc TEXT, qnt NUMERIC, omaggio NUMERIC, prezzo NUMERIC, sconto NUMERIC, PRIMARY KEY (cliente_id, destinazione_id, articolo_id, datadoc));

-- Document types (segno '-' sale, '+' return): item screen (query 15: doctipoout/in, sezionale, causale, gconsegna, glottoout/in, viewprezzi, captionin/out), summary (query 22: captionin, captionout), document summary (doctipodescr)
CREATE TABLE doctipo (doctipo TEXT PRIMARY KEY, descr TEXT, segno TEXT, sezionale TEXT, caption TEXT, causale TEXT, movtipo TEXT, movcassa TEXT, movmaga TEXT, gconsegna TEXT DEFAULT '0', glotto TEXT DEFAULT 'D', viewprezzi INTEGER DEFAULT 1);

-- Reasons of a document type: return dialog (query 19: causale, causaledescr, movcassa, movmaga, tiporel) and document summary (causaledescr)
CREATE TABLE causale (doctipo TEXT, causale TEXT, causaledescr TEXT, movtipo TEXT, movcassa TEXT, movmaga TEXT, tiporel TEXT, PRIMARY KEY (doctipo, causale));

-- Document lines, columns in the order of query 17's 57 values: item screen (queries 15, 17, 18, 20, 39, 40), summary lines (query 23: print_*), order totals (query 13). stato 'open' while in the cart, syncstate NULL until the document is saved (then 0).
CREATE TABLE docriga (id INTEGER PRIMARY KEY AUTOINCREMENT, articolo_id TEXT, lotto TEXT, lottodescr TEXT, lottodasca TEXT, doctipo TEXT, sezionale TEXT, causale TEXT, movtipo TEXT, movcassa TEXT, movmaga TEXT, cliente_id TEXT, destinazione_id TEXT, dataconsegna TEXT, qnt NUMERIC, prezzo NUMERIC, tot NUMERIC, totic NUMERIC, promo_id TEXT, sconto NUMERIC, sconto2 NUMERIC, sconto3 NUMERIC, sconto4 NUMERIC, oma1 NUMERIC, giac NUMERIC, umisu TEXT, iva INTEGER, agente_id TEXT, modpagam_id TEXT, infopagam TEXT, promocont_id TEXT, promocont_sconto NUMERIC, promocont_sconto2 NUMERIC, promocont_sconto3 NUMERIC, promocont_sconto4 NUMERIC, oma2 NUMERIC, oma3 NUMERIC, oma4 NUMERIC, oma1info TEXT, oma2info TEXT, oma3info TEXT, oma4info TEXT, rivalsa INTEGER, oma1rivalsa INTEGER, oma2rivalsa INTEGER, oma3rivalsa INTEGER, rivalsaimporto NUMERIC, lat TEXT, lon TEXT, intercode TEXT, fornitore_id TEXT, vincolo_id TEXT, vincolo_descr TEXT, articoloqnt NUMERIC, padre_id TEXT, padreqnt NUMERIC, note1 TEXT, note2 TEXT, stato TEXT DEFAULT 'open', transactionid TEXT, syncstate INTEGER);

-- Document headers, columns in the order of query 28's 22 values: summary (queries 27, 28), payment (query 32: infopagam, contabile, query 33: assnum, assbanca, assdata), linked documents of a movement (query 38)
CREATE TABLE documento (agente_id TEXT, id TEXT, progressivo TEXT, cliente_id TEXT, destinazione_id TEXT, doctipo TEXT, sezionale TEXT, causale TEXT, movtipo TEXT, movcassa TEXT, movmaga TEXT, tot NUMERIC, totcassa NUMERIC, totcassapos NUMERIC, modpagam_id TEXT, intercode TEXT, infopagam TEXT, vincolo_id TEXT, vincolo_descr TEXT, colli NUMERIC, pezzi NUMERIC, stato TEXT DEFAULT 'open', assnum TEXT, assbanca TEXT, assdata TEXT, datadoc TEXT, transactionid TEXT, syncstate INTEGER);

-- VAT and surcharge detail of a document header, columns in the order of query 29's 12 values (tipo '0' VAT, '1' rivalsa): summary
CREATE TABLE documentoiva (agente_id TEXT, documento_id TEXT, progressivo TEXT, cliente_id TEXT, destinazione_id TEXT, imponibile NUMERIC, aliquota NUMERIC, imposta NUMERIC, stato TEXT, doctipo TEXT, sezionale TEXT, tipo TEXT, transactionid TEXT, syncstate INTEGER);

-- Saved transactions (one per document save): movements lists (mov_datetime, mov_line1, mov_line2 from these columns), document archive (query 35: content JSON, sign Base64 PNG, cliente_id, destinazione_id), query 36 (agent, content, sign, lat, lon)
CREATE TABLE movimento (transactionid TEXT PRIMARY KEY, agente_id TEXT, cliente_id TEXT, destinazione_id TEXT, datetime TEXT, descr TEXT, tot NUMERIC, content TEXT, sign TEXT, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 0);

-- Sales beyond the stock, columns in the order of query 16's values: item screen overstock log
CREATE TABLE sovrascorta (id INTEGER PRIMARY KEY AUTOINCREMENT, lotto TEXT, lottodescr TEXT, lottodasca TEXT, qnt NUMERIC, lat TEXT, lon TEXT, padre_id TEXT, padreqnt NUMERIC, cliente_id TEXT, destinazione_id TEXT, articolo_id TEXT, agente_id TEXT, data TEXT, syncstate INTEGER DEFAULT 0);

-- Open payments (scadenze): cash screen list (status 1 expired, 2 due, 3 not due, 4 priority, importo, docdata and datascad yyyyMMdd), cash totals (query 52: aperte, scaduto), pay all (query 53)
CREATE TABLE scadenza (partita TEXT, anno TEXT, datascad TEXT, doctipo TEXT, sezionale TEXT, numero TEXT, docdata TEXT, cliente_id TEXT, destinazione_id TEXT, importo NUMERIC, status INTEGER DEFAULT 3, rifpartitacont TEXT, annopartitacont TEXT, PRIMARY KEY (partita, anno, datascad));

-- Payments collected on open items, columns in the order of query 54's 15 values (infopagam no/C/A1/A2/A3, contabile = amount recorded): cash screen list and totals (query 52: contabile)
CREATE TABLE incasso (partita TEXT, datascad TEXT, doctipo TEXT, sezionale TEXT, agente_id TEXT, cliente_id TEXT, destinazione_id TEXT, numero TEXT, anno TEXT, docdata TEXT, infopagam TEXT, importo NUMERIC, contabile NUMERIC, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 0, PRIMARY KEY (partita, anno, datascad));

-- Vehicles with their last km (id '000000', descr 'nd' = no vehicle): start of day (query 6: id, descr, distanza)
CREATE TABLE automezzo (id TEXT PRIMARY KEY, descr TEXT, targa TEXT, distanza INTEGER DEFAULT 0);

-- Fuel cards of the vehicles: fuel list (descr of the fuel rows)
CREATE TABLE cartacarburante (numero TEXT PRIMARY KEY, automezzo_id TEXT, descr TEXT, scadenza TEXT);

-- Day log: start, stop and fuel rows (tipo 'start', 'stop' or the fuel kind, data 'yyyy-MM-dd HH:mm:ss'): fuel list (FuelListActivity: data, tipo, descr, distanza, qntcarburante, importo), fuel add (query 7), start/stop scripts and their state check
CREATE TABLE schedacarburante (id INTEGER PRIMARY KEY AUTOINCREMENT, agente_id TEXT, automezzo_id TEXT, data TEXT, tipo TEXT, descr TEXT, distanza INTEGER, qntcarburante NUMERIC, importo NUMERIC, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 0);

-- Note reasons: note list filter and new note (query 49: notecausale_value, notecausale_text)
CREATE TABLE notecausale (notecausale_value TEXT PRIMARY KEY, notecausale_text TEXT);

-- Notes of a destination, columns in the order of query 50's 10 values: note list (notedate, notecausale, note0 title, note1 text, img1 Base64 or ''), new note (query 50), delete (query 51)
CREATE TABLE nota (agente_id TEXT, notedate TEXT, cliente_id TEXT, destinazione_id TEXT, notecausale TEXT, note0 TEXT, note1 TEXT, lat TEXT, lon TEXT, img1 TEXT DEFAULT '', syncstate INTEGER DEFAULT 0, PRIMARY KEY (agente_id, notedate));

-- Signed privacy forms: privacy signature (save_privacy_doc, create_privacy_doc) and the privacy label of the customer form
CREATE TABLE moduloprivacy (cliente_id TEXT, destinazione_id TEXT, data TEXT, content TEXT, sign TEXT, lat TEXT, lon TEXT, syncstate INTEGER DEFAULT 0, PRIMARY KEY (cliente_id, destinazione_id));

-- Contacts (prospects, stato L lead, E in progress, N not interested, C customer, F closed): contacts map and list (query 68), contact form (query 69), scouting result (query 73: scoutid, scoutsource), contact_save. Row id 'new' is the new-contact template (syncstate -1, never sent) that option CN0001_NEWCONTACTSQL resets.
CREATE TABLE contatto (id TEXT PRIMARY KEY, stato TEXT DEFAULT 'L', nome TEXT, categoria TEXT, tipo TEXT, indirizzo TEXT, cap TEXT, citta TEXT, prov TEXT, email TEXT, web TEXT, telefono TEXT, cellulare TEXT, esito TEXT, esitoinfo TEXT, appresoda TEXT, appresodanote TEXT, noteagente TEXT, lat TEXT, lon TEXT, htmlfull TEXT, utente TEXT, scoutid TEXT, scoutsource TEXT, syncstate INTEGER DEFAULT 0);
INSERT INTO contatto (id, stato, nome, categoria, tipo, indirizzo, cap, citta, prov, email, web, telefono, cellulare, esito, esitoinfo, appresoda, appresodanote, noteagente, lat, lon, htmlfull, utente, scoutid, scoutsource, syncstate) VALUES ('new', 'L', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', 'nd', 'nd', '', '', '', '', -1);

-- Outcome history of a contact (esitodata yyyyMMdd): contact form history list (esitodata, esito, esitoinfo)
CREATE TABLE contattostorico (id INTEGER PRIMARY KEY AUTOINCREMENT, contatto_id TEXT, esitodata TEXT, esito TEXT, esitoinfo TEXT, agente_id TEXT, syncstate INTEGER DEFAULT 0);

-- Code lists of the contact screens (lista contatto_stato, contatto_esito, contatto_categoria, contatto_tipo, contatto_appresoda, contatto_user): spinners (queries 70/71: value, descr)
CREATE TABLE contattolista (lista TEXT, value TEXT, descr TEXT, ordine INTEGER DEFAULT 0, PRIMARY KEY (lista, value));
