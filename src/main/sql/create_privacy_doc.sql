-- Privacy form of one destination, as the document JSON that DocBuilder lays out (getPrivacyHtml2 for the privacy signature).
-- No row when the destination is unknown. {cliente_id} and {destinazione_id} come with their quotes doubled.
SELECT '{"transactionID":"nd","rows":['
 || '{"mm":5,"ln":3,"cs":[{"c":48,"al":"C","t":"INFORMATIVA SUL TRATTAMENTO DEI DATI PERSONALI"}]},'
 || '{"mm":4,"cs":[{"c":12,"t":"Cliente"},{"c":36,"t":"' || p.ragso || '"}]},'
 || '{"mm":4,"cs":[{"c":12,"t":"Sede"},{"c":36,"t":"' || p.sede || '"}]},'
 || '{"mm":4,"cs":[{"c":12,"t":"P. IVA"},{"c":36,"t":"' || p.piva || '"}]},'
 || '{"mm":4,"ln":1,"cs":[{"c":12,"t":"Referente"},{"c":36,"t":"' || p.referente || '"}]},'
 || '{"mm":4,"cs":[{"c":48,"t":"Ai sensi del Regolamento UE 2016/679 i dati del cliente sono trattati dal titolare per la gestione di ordini, consegne, fatture e pagamenti, con strumenti manuali ed elettronici."}]},'
 || '{"mm":4,"cs":[{"c":48,"t":"I dati sono comunicati solo a corrieri, banche e consulenti per queste finalità e sono conservati per il tempo previsto dalle norme fiscali."}]},'
 || '{"mm":4,"cs":[{"c":48,"t":"Il cliente può chiedere in ogni momento accesso, rettifica o cancellazione dei propri dati scrivendo al titolare."}]},'
 || '{"mm":4,"cs":[{"c":12,"t":"Data"},{"c":36,"t":"' || strftime('%d/%m/%Y', 'now', 'localtime') || '"}]},'
 || '{"mm":8,"ln":1,"cs":[{"c":48,"t":"Firma del cliente per presa visione"}]}'
 || ']}' AS jsonDoc
FROM (SELECT replace(replace(ifnull(d.ragso, c.ragso), '\', '\\'), '"', '\"') AS ragso,
 replace(replace(trim(ifnull(d.indirizzofat, '') || ' ' || ifnull(d.capfat, '') || ' ' || ifnull(d.cittafat, '') || ' ' || ifnull(d.provinciafat, '')), '\', '\\'), '"', '\"') AS sede,
 replace(replace(ifnull(d.piva, ''), '\', '\\'), '"', '\"') AS piva,
 replace(replace(ifnull(d.nomecognomerefer, ''), '\', '\\'), '"', '\"') AS referente
 FROM destinazione d LEFT JOIN cliente c ON c.cliente_id = d.cliente_id
 WHERE d.cliente_id = '{cliente_id}' AND d.destinazione_id = '{destinazione_id}') p
