-- Version 4: items, VAT rates, price lists, lots, stock, promotions, contract terms and sales history (filled by the sync).

-- VAT rates: item screen (query 15: iva as an integer rate) and the VAT detail of the summary
CREATE TABLE IF NOT EXISTS iva (iva_id TEXT PRIMARY KEY, aliquota INTEGER, descr TEXT);

-- Items: item lists (descr, subdescr, cat), item screen (query 15: umisu, colli, pzxct, umxpz, formula, multipli, glotto lot mode N/F/L/D/M, padre_id), item notes (query 79: note1set, note2set JSON), warehouse (pzxct, umxpz, glotto, umisu)
CREATE TABLE IF NOT EXISTS articolo (articolo_id TEXT PRIMARY KEY, descr TEXT, subdescr TEXT, cat TEXT, intercode TEXT, fornitore_id TEXT, umisu TEXT, umisu2 TEXT, iva_id TEXT, colli NUMERIC DEFAULT 1, pzxct INTEGER DEFAULT 0, pesou NUMERIC DEFAULT 0, umxpz NUMERIC DEFAULT 1, formula NUMERIC DEFAULT 1, multipli INTEGER DEFAULT 0, glotto TEXT DEFAULT 'N', padre_id TEXT, padre_formula NUMERIC, guilayout TEXT DEFAULT '1,1,1,1', note1set TEXT, note2set TEXT, img TEXT);

-- Prices by price list: item lists (prezzolist) and item screen (query 15: prz)
CREATE TABLE IF NOT EXISTS listino (listino_id TEXT, articolo_id TEXT, prezzo NUMERIC, PRIMARY KEY (listino_id, articolo_id));

-- Lots of an item: item screen lots (query 39: lotto, lottodescr, lottodasca) and the return lots (lottotransit lists)
CREATE TABLE IF NOT EXISTS lotto (articolo_id TEXT, lotto TEXT, lottodescr TEXT, lottodasca TEXT, PRIMARY KEY (articolo_id, lotto));

-- Stock per agent, item and lot (agente_id '' = presale): warehouse views (WarehouseFragment: giacstart, giac, lottomod, lottodascamod, giacmod, giacstartmod), stock edit (queries 55/58), item screen (query 15/39: giac, lottoGiac)
CREATE TABLE IF NOT EXISTS magazzino (agente_id TEXT, articolo_id TEXT, lotto TEXT, lottodescr TEXT, lottodasca TEXT, giacstart NUMERIC DEFAULT 0, giac NUMERIC DEFAULT 0, lottomod TEXT, lottodascamod TEXT, giacstartmod NUMERIC DEFAULT 0, giacmod NUMERIC DEFAULT 0, PRIMARY KEY (agente_id, articolo_id, lotto));

-- Promotions: item screen tabs (query 15: promo_star, promo_summary, promo_tab, promo_descr, promo_tipo 1-4, promo_modop, promo_prezzo, promo_soglie JSON, sconto..sconto4, fulldescr, rifatturaz, tiporel) and the promo star filters of the item list
CREATE TABLE IF NOT EXISTS promo (promo_id TEXT PRIMARY KEY, descr TEXT, summary TEXT, tab TEXT, star TEXT DEFAULT '0', tipo TEXT, modop TEXT, prezzo NUMERIC, soglie TEXT, qntn NUMERIC, qntm NUMERIC, sconto NUMERIC DEFAULT 0, sconto2 NUMERIC DEFAULT 0, sconto3 NUMERIC DEFAULT 0, sconto4 NUMERIC DEFAULT 0, fulldescr TEXT, rifatturaz TEXT DEFAULT '0', rifatturazdescr TEXT, tiporel TEXT, intercode TEXT, datainizio TEXT, datafine TEXT);

-- Items of a promotion with their gift budget: promo item list (query 41: descrlist, omalist) and gift check (query 57: oma_dispo)
CREATE TABLE IF NOT EXISTS promoarticolo (promo_id TEXT, articolo_id TEXT, omaggi NUMERIC DEFAULT 0, PRIMARY KEY (promo_id, articolo_id));

-- Contract terms of a customer on an item: item screen (query 15: promocont_id, promocont_tipo, promocont_sconto..4, promocont_soglie JSON)
CREATE TABLE IF NOT EXISTS promocont (promocont_id TEXT PRIMARY KEY, cliente_id TEXT, articolo_id TEXT, tipo TEXT, sconto NUMERIC DEFAULT 0, sconto2 NUMERIC DEFAULT 0, sconto3 NUMERIC DEFAULT 0, sconto4 NUMERIC DEFAULT 0, soglie TEXT);

-- Past sales of an item to a destination: item screen history (query 14: s0 = datadoc yyyyMMdd, s1..s4 = qnt, omaggio, prezzo, sconto under the V1004_STORICO_INTESTA headers)
CREATE TABLE IF NOT EXISTS storico (cliente_id TEXT, destinazione_id TEXT, articolo_id TEXT, datadoc TEXT, qnt NUMERIC, omaggio NUMERIC, prezzo NUMERIC, sconto NUMERIC, PRIMARY KEY (cliente_id, destinazione_id, articolo_id, datadoc));
