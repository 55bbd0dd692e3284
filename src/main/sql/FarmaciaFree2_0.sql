-- FarmaciaFree2_0.sqlite: schema and sample data of the drug database. The build runs this script
-- with sqlite3 and packs the result as the asset db/Farmacia.zip. All names are invented.
PRAGMA user_version = 1;               -- several activities declare DB_VERSION = 1

CREATE TABLE android_metadata (locale TEXT DEFAULT 'it_IT');   -- optional, usual for shipped DBs

CREATE TABLE TB_AZIENDA (
  ID_AZIENDA    INTEGER PRIMARY KEY,   -- read with getInt() (AziendeActivity.java:326)
  NOME_AZIENDA  TEXT    NOT NULL       -- no '(' or '[' : labels are parsed on them
);

CREATE TABLE TB_SOSTANZA (
  ID_SOSTANZA   INTEGER PRIMARY KEY,
  NOME_SOSTANZA TEXT    NOT NULL       -- no '(' or '['
);

CREATE TABLE TB_FARMACO (
  ID_FARMACO    INTEGER PRIMARY KEY,
  NOME_FARMACO  TEXT    NOT NULL,      -- no '(' ; must not contain "&%&" / "%&%"
  NOME_BASE     TEXT    NOT NULL       -- no '(' ; every value needs >=1 TB_FORMULA row
  -- NB: do NOT add a CODICE_ATC column here (CategorieActivity.java:685 uses it unqualified)
);

CREATE TABLE TB_CLASSE (
  ID_CLASSE     TEXT    PRIMARY KEY,   -- shown as-is on the phone sheet, e.g. 'A','C','H'
  DESCRIZIONE   TEXT
);

CREATE TABLE TB_TIPORIC (
  ID_TIPORIC    INTEGER PRIMARY KEY,
  DESCR_BREVE   TEXT,                  -- short label on the sheet, e.g. 'RR'
  DESCRIZIONE   TEXT                   -- long text (popup / tab sheet)
);

CREATE TABLE TB_PT (
  ID_PT          INTEGER PRIMARY KEY,  -- 0 = no therapeutic plan ("No"); row 0 MUST exist
  DESCRIZIONE_PT TEXT
);

CREATE TABLE TB_ATC (
  ID_ATC        TEXT    PRIMARY KEY,   -- WHO structure: A / A02 / A02B / A02BC / A02BC01
  DESCRIZIONE   TEXT,
  LEVEL         INTEGER NOT NULL,      -- 1..5, parsed with new Integer()
  LEAF          TEXT    NOT NULL       -- 'Y' = list drugs here; anything else = has children
);

CREATE TABLE TB_INDICE (               -- section headings shared by TB_TESTO and TB_TESTO_RCP
  ID_INDICE     INTEGER PRIMARY KEY,
  CAPITOLO      TEXT,                  -- RCP only (NOT NULL for RCP sections)
  PARAGRAFO     TEXT,                  -- RCP only; '0' = chapter heading
  TITOLO        TEXT    NOT NULL
);

CREATE TABLE TB_TESTO (                -- monograph text, one row per section
  ID_SCHEDA     INTEGER NOT NULL,      -- = TB_FORMULA.ID_SCHEDA, = ids listed in TB_PAROLE_*.LIST
  ID_INDICE     INTEGER NOT NULL REFERENCES TB_INDICE(ID_INDICE),
  TESTO         TEXT,                  -- HTML fragment
  PRIMARY KEY (ID_SCHEDA, ID_INDICE)   -- also makes the (ORDER BY-less) sections come out by ID_INDICE
);

CREATE TABLE TB_TESTO_RCP (            -- RCP text, one row per section
  ID_SCHEDA     INTEGER NOT NULL,      -- = TB_FORMULA.ID_SCHEDA_RCP
  ID_INDICE     INTEGER NOT NULL REFERENCES TB_INDICE(ID_INDICE),
  TESTO         TEXT    NOT NULL,      -- HTML; must start with '<p>' (text before first <p> is dropped)
  PRIMARY KEY (ID_SCHEDA, ID_INDICE)
);

CREATE TABLE TB_FORMULA (              -- one row per pack / AIC code
  CODMINSAN          TEXT    PRIMARY KEY,  -- AIC code, keep TEXT (leading zeros), same length for all
  ID_FARMACO         INTEGER NOT NULL REFERENCES TB_FARMACO(ID_FARMACO),
  FORMULAZIONE       TEXT,             -- NULL allowed, but never together with FORMA_FARMACEUTICA NULL
  FORMA_FARMACEUTICA TEXT,             -- no ';' in either column
  STATO              TEXT    NOT NULL, -- 'O' = fuori commercio (label "[NAME]"); other value = on sale
  TIPO_SCHEDA        TEXT    NOT NULL, -- 'R' or other (icon fallback)
  ID_SCHEDA          INTEGER,          -- monograph id (TB_TESTO.ID_SCHEDA); NULL = none
  ID_SCHEDA_RCP      INTEGER NOT NULL DEFAULT -1, -- RCP id (TB_TESTO_RCP.ID_SCHEDA); -1 = none; never NULL
  PREZZO             TEXT,             -- displayed as "€ " || value
  RIMBORSO           TEXT,             -- displayed as "€ " || value
  IVA                TEXT,             -- displayed as value || " %"
  GRUPPO_TERAPEUTICO TEXT,
  ID_CLASSE          TEXT    REFERENCES TB_CLASSE(ID_CLASSE),
  ID_TIPORIC         INTEGER REFERENCES TB_TIPORIC(ID_TIPORIC),
  ID_PT              INTEGER NOT NULL REFERENCES TB_PT(ID_PT),  -- inner-joined by every sheet query
  CODICE_ATC         TEXT    REFERENCES TB_ATC(ID_ATC),
  ID_SOSTANZA        INTEGER REFERENCES TB_SOSTANZA(ID_SOSTANZA),
  ID_AZIENDA         INTEGER REFERENCES TB_AZIENDA(ID_AZIENDA)  -- inner-joined by every list query
);

CREATE TABLE TB_AIFA (
  NUMERO        TEXT    NOT NULL,      -- shown as "Nota " || NUMERO
  TITOLO        TEXT,                  -- listed and searched (LIKE %x%)
  FILENAME      TEXT    NOT NULL       -- file name inside assets/AIFA/
);

-- full-text word index: PAROLA = word, LIST = comma-separated TB_FORMULA.ID_SCHEDA values, no spaces
CREATE TABLE TB_PAROLE_0  (PAROLA TEXT NOT NULL, LIST TEXT);  -- no section ticked
CREATE TABLE TB_PAROLE_5  (PAROLA TEXT NOT NULL, LIST TEXT);  -- "Indicazioni"
CREATE TABLE TB_PAROLE_7  (PAROLA TEXT NOT NULL, LIST TEXT);  -- "Controindicazioni"
CREATE TABLE TB_PAROLE_9  (PAROLA TEXT NOT NULL, LIST TEXT);  -- "Interazioni"
CREATE TABLE TB_PAROLE_12 (PAROLA TEXT NOT NULL, LIST TEXT);  -- "Effetti (indesiderati)"

-- Sample data. All names are invented; codes/ids chosen so that no id is a substring of another
-- id or of a CODMINSAN (the app's SharedPreferences code uses String.contains on them).
INSERT INTO android_metadata VALUES ('it_IT');

INSERT INTO TB_AZIENDA VALUES
 (1,'ACME FARMA S.p.A.'),      -- 4 formulas  -> "ACME FARMA S.p.A.(4)"
 (2,'ALFA PHARMA S.r.l.'),     -- 1 formula   -> bare label, opens ANTIFLU directly
 (3,'AURORA LABORATORI'),      -- 0 formulas  -> "[AURORA LABORATORI]" (tap does nothing)
 (4,'BETA HEALTHCARE S.p.A.'), -- 6 formulas
 (5,'ZETA GENERICI S.r.l.');   -- 3 formulas

INSERT INTO TB_SOSTANZA VALUES
 (7001,'ACETILCISTEINA'),          -- 2 formulas
 (7002,'ACIDO ACETILSALICILICO'),  -- 2 formulas
 (7003,'AMOXICILLINA'),            -- 0 formulas -> "[AMOXICILLINA]"
 (7004,'DESTROMETORFANO'),         -- 1 formula  -> bare label
 (7005,'DICLOFENAC'),              -- 2 formulas
 (7006,'IBUPROFENE'),              -- 4 formulas
 (7007,'PARACETAMOLO');            -- 3 formulas

INSERT INTO TB_FARMACO VALUES
 (3001,'ALGOFEN','ALGOFEN'),
 (3002,'ALGOFEN GEL','ALGOFEN'),           -- same NOME_BASE -> "ALGOFEN(3)"
 (3003,'ANTIFLU','ANTIFLU'),               -- 1 formula -> bare "ANTIFLU"
 (3004,'ARTRODOL','ARTRODOL'),             -- STATO 'O' -> "[ARTRODOL]"
 (3005,'BRONCOMUC','BRONCOMUC'),
 (3006,'CARDIOASA','CARDIOASA'),
 (3007,'DESTROSED','DESTROSED'),             -- single formula of ATC leaf R05DA09 (named unlike the ATC description)
 (3008,'IBUDOL','IBUDOL'),
 (3009,'TERMOFEN','TERMOFEN');

INSERT INTO TB_CLASSE VALUES
 ('A','Classe A: farmaco essenziale a carico del SSN'),
 ('C','Classe C: farmaco a carico del cittadino'),
 ('H','Classe H: farmaco di esclusivo uso ospedaliero');

INSERT INTO TB_TIPORIC VALUES
 (1,'RR','Medicinale soggetto a prescrizione medica (ricetta ripetibile)'),
 (2,'RNR','Medicinale soggetto a prescrizione medica da rinnovare volta per volta'),
 (3,'SOP','Medicinale senza obbligo di prescrizione'),
 (4,'OSP','Medicinale utilizzabile esclusivamente in ambiente ospedaliero');

INSERT INTO TB_PT VALUES
 (0,'Piano terapeutico non richiesto'),
 (1,'Prescrivibile a carico del SSN solo con piano terapeutico AIFA'),
 (2,'Prescrizione su diagnosi e piano terapeutico di centro specialistico');

INSERT INTO TB_ATC VALUES
 ('M','SISTEMA MUSCOLO-SCHELETRICO',1,'N'),
 ('M01','FARMACI ANTINFIAMMATORI E ANTIREUMATICI',2,'N'),
 ('M01A','ANTINFIAMMATORI/ANTIREUMATICI NON STEROIDEI',3,'N'),
 ('M01AB','Derivati dell''acido acetico e sostanze correlate',4,'N'),
 ('M01AB05','DICLOFENAC',5,'Y'),
 ('M01AB15','KETOROLAC',5,'Y'),                 -- level 5 with 0 formulas -> no arrow, not clickable
 ('M01AE','Derivati dell''acido propionico',4,'N'),
 ('M01AE01','IBUPROFENE',5,'Y'),
 ('M01AE02','NAPROSSENE',5,'Y'),                -- 0 formulas -> no arrow
 ('M02','PREPARATI PER USO TOPICO PER DOLORI ARTICOLARI E MUSCOLARI',2,'N'),
 ('M02A','PREPARATI PER USO TOPICO PER DOLORI ARTICOLARI E MUSCOLARI',3,'N'),
 ('M02AA','Antinfiammatori non steroidei per uso topico',4,'N'), -- non-leaf with a formula coded on it -> extra "drug" row
 ('M02AA15','DICLOFENAC',5,'Y'),                -- 0 formulas -> no arrow
 ('N','SISTEMA NERVOSO',1,'N'),
 ('N02','ANALGESICI',2,'N'),
 ('N02B','ALTRI ANALGESICI ED ANTIPIRETICI',3,'N'),
 ('N02BA','Acido salicilico e derivati',4,'Y'), -- LEAF='Y' above level 5 -> drug list
 ('N02BE','Anilidi',4,'N'),
 ('N02BE01','PARACETAMOLO',5,'Y'),
 ('N02BE05','PROPACETAMOLO',5,'Y'),             -- 0 formulas -> no arrow
 ('R','SISTEMA RESPIRATORIO',1,'N'),
 ('R05','PREPARATI PER LA TOSSE E LE MALATTIE DA RAFFREDDAMENTO',2,'N'),
 ('R05C','ESPETTORANTI, ESCLUSE LE ASSOCIAZIONI CON SEDATIVI DELLA TOSSE',3,'N'),
 ('R05CB','Mucolitici',4,'N'),
 ('R05CB01','ACETILCISTEINA',5,'Y'),
 ('R05CB06','AMBROXOLO',5,'Y'),                 -- 0 formulas -> no arrow
 ('R05D','SEDATIVI DELLA TOSSE, ESCLUSE LE ASSOCIAZIONI CON ESPETTORANTI',3,'N'),
 ('R05DA','Alcaloidi dell''oppio e derivati',4,'N'),
 ('R05DA04','CODEINA',5,'Y'),                   -- 0 formulas -> no arrow
 ('R05DA09','DESTROMETORFANO',5,'Y');           -- exactly 1 formula

INSERT INTO TB_INDICE VALUES
 (5,  NULL,NULL,'Indicazioni'),          -- monograph sections (ids chosen = TB_PAROLE_ suffixes, an assumption)
 (7,  NULL,NULL,'Controindicazioni'),
 (9,  NULL,NULL,'Interazioni'),
 (12, NULL,NULL,'Effetti indesiderati'),
 (101,'2','0','COMPOSIZIONE QUALITATIVA E QUANTITATIVA'),  -- RCP sections
 (102,'4','0','INFORMAZIONI CLINICHE'),
 (103,'4','1','Indicazioni terapeutiche'),
 (104,'4','2','Posologia e modalità di somministrazione'),
 (105,'4','3','Controindicazioni'),
 (106,'4','8','Effetti indesiderati');

INSERT INTO TB_TESTO VALUES
 (501,5, 'Trattamento del <b>dolore</b> lieve o moderato e della febbre.'),
 (501,7, 'Ulcera peptica attiva, gravidanza (terzo trimestre), grave insufficienza cardiaca.'),
 (501,9, 'Anticoagulanti orali: aumento del rischio emorragico.'),
 (501,12,'Nausea, dispepsia, dolore addominale.'),
 (502,5, 'Dolore di varia origine e febbre.'),
 (502,7, 'Grave insufficienza epatica.'),
 (502,9, 'Alcol: aumento della tossicità epatica.'),
 (502,12,'Raramente orticaria e reazioni cutanee.'),
 (503,5, 'Dolore e infiammazione in corso di artrite reumatoide e artrosi.'),
 (503,7, 'Ulcera gastrica o intestinale, gravidanza (terzo trimestre).'),
 (503,9, 'Anticoagulanti, litio, digossina.'),
 (503,12,'Nausea, diarrea, cefalea.'),
 (504,5, 'Affezioni respiratorie con muco denso e vischioso.'),
 (504,7, 'Ipersensibilità al principio attivo.'),
 (504,9, 'Non associare ad antitussivi.'),
 (504,12,'Raramente orticaria, nausea.');

INSERT INTO TB_TESTO_RCP VALUES
 (801,101,'<p>Ogni compressa rivestita contiene 400 mg di ibuprofene.<p>Per gli eccipienti vedere il paragrafo 6.1.'),
 (801,102,'<p>'),
 (801,103,'<p>Dolori di varia origine: mal di testa, mal di denti, dolori mestruali.<p>Febbre.'),
 (801,104,'<p>Adulti: 1 compressa 2-3 volte al giorno, a stomaco pieno.'),
 (801,105,'<p>Ipersensibilità all''ibuprofene.<p>Ulcera peptica attiva.'),
 (801,106,'<p>Disturbi gastrointestinali: nausea, dispepsia.'),
 (802,101,'<p>Ogni compressa contiene 500 mg di paracetamolo.'),
 (802,102,'<p>'),
 (802,103,'<p>Trattamento sintomatico della febbre e del dolore.'),
 (802,104,'<p>Adulti: 1 compressa fino a 3 volte al giorno.'),
 (802,105,'<p>Grave insufficienza epatocellulare.'),
 (802,106,'<p>Reazioni cutanee (orticaria), raramente.'),
 (803,101,'<p>Ogni bustina contiene 600 mg di acetilcisteina.'),
 (803,103,'<p>Terapia delle affezioni respiratorie caratterizzate da ipersecrezione.'),
 (804,101,'<p>Ogni compressa gastroresistente contiene 100 mg di acido acetilsalicilico.'),
 (804,103,'<p>Prevenzione degli eventi aterotrombotici.');

-- CODMINSAN, ID_FARMACO, FORMULAZIONE, FORMA_FARMACEUTICA, STATO, TIPO_SCHEDA, ID_SCHEDA, ID_SCHEDA_RCP,
-- PREZZO, RIMBORSO, IVA, GRUPPO_TERAPEUTICO, ID_CLASSE, ID_TIPORIC, ID_PT, CODICE_ATC, ID_SOSTANZA, ID_AZIENDA
INSERT INTO TB_FORMULA VALUES
 ('024680011',3001,'200 mg 12 compresse rivestite','compresse rivestite','A','R',501,-1,
  '5,90','0,00','10','Antinfiammatori non steroidei','C',3,0,'M01AE01',7006,1),   -- mono icon, monograph
 ('024680023',3001,'400 mg 12 compresse rivestite','compresse rivestite','A','R',501,801,
  '7,50','0,00','10','Antinfiammatori non steroidei','C',1,0,'M01AE01',7006,1),   -- RCP icon, RCP
 ('024680035',3002,'5% gel 50 g','gel','A','N',NULL,-1,
  '8,20','0,00','10',NULL,'C',3,0,'M02AA',7006,1),                                -- no icon, no document; ATC on a non-leaf (extra row); no gruppo
 ('031415019',3003,'500 mg 20 compresse','compresse','A','R',502,802,
  '3,10','2,50','10','Analgesici antipiretici','A',1,0,'N02BE01',7007,2),         -- RCP
 ('027182014',3004,'50 mg 30 compresse gastroresistenti','compresse gastroresistenti','O','R',503,-1,
  '6,40','6,40','10','Antinfiammatori non steroidei','A',1,1,'M01AB05',7005,4),   -- fuori commercio, PT 1 ("Si")
 ('027182026',3004,'75 mg/3 ml soluzione iniettabile 5 fiale','soluzione iniettabile','O','N',503,-1,
  '9,80','9,80','10','Antinfiammatori non steroidei','H',4,2,'M01AB05',7005,4),   -- TIPO<>'R' with monograph: no icon
 ('016180013',3005,'600 mg 10 bustine','granulato per soluzione orale','A','R',504,803,
  '8,90','0,00','10','Mucolitici','C',3,0,'R05CB01',7001,4),
 ('016180025',3005,'20 mg/ml sciroppo 200 ml',NULL,'A','R',504,-1,
  '7,90','0,00','10','Mucolitici','C',3,0,'R05CB01',7001,4),                      -- NULL form
 ('035791012',3006,'100 mg 30 compresse gastroresistenti','compresse gastroresistenti','A','N',NULL,804,
  '2,20','2,20','10','Antiaggreganti piastrinici','A',2,0,'N02BA',7002,5),        -- RCP but ID_SCHEDA NULL: no icon, RCP shown
 ('035791024',3006,'75 mg 30 compresse gastroresistenti','compresse gastroresistenti','A','R',NULL,-1,
  '2,00','2,00','10','Antiaggreganti piastrinici','A',2,0,'N02BA',7002,5),        -- 'R' without any text: mono icon, no document
 ('042424015',3007,NULL,'gocce orali, soluzione','A','N',NULL,-1,
  '6,80','0,00','10',NULL,'C',3,0,'R05DA09',7004,5),                              -- NULL formulation
 ('019283016',3008,'400 mg 20 capsule molli','capsule molli','A','R',501,801,
  '6,90','0,00','10','Antinfiammatori non steroidei','C',3,0,'M01AE01',7006,4),
 ('028461017',3009,'500 mg 20 compresse','compresse','A','R',502,-1,
  '2,90','2,90','10','Analgesici antipiretici','A',1,0,'N02BE01',7007,1),
 ('028461029',3009,'1000 mg 10 supposte','supposte','A','R',502,-1,
  '4,50','0,00','10','Analgesici antipiretici','C',3,0,NULL,7007,4);              -- NULL ATC: sheet hides ATC row

INSERT INTO TB_AIFA VALUES
 ('1','Gastroprotezione: misoprostolo, inibitori di pompa','nota01.htm'),
 ('13','Ipolipemizzanti: statine e fibrati','nota13.htm'),
 ('66','FANS non selettivi e coxib','nota66.htm');

INSERT INTO TB_PAROLE_0 VALUES
 ('dolore','501,502,503'),('febbre','501,502'),('ulcera','501,503'),('gravidanza','501,503'),
 ('anticoagulanti','501,503'),('nausea','501,503,504'),('orticaria','502,504'),('muco','504');
INSERT INTO TB_PAROLE_5 VALUES
 ('dolore','501,502,503'),('febbre','501,502'),('infiammazione','503'),('muco','504');
INSERT INTO TB_PAROLE_7 VALUES
 ('ulcera','501,503'),('gravidanza','501,503'),('insufficienza','501,502');
INSERT INTO TB_PAROLE_9 VALUES
 ('anticoagulanti','501,503'),('alcol','502'),('antitussivi','504');
INSERT INTO TB_PAROLE_12 VALUES
 ('nausea','501,503,504'),('orticaria','502,504'),('dolore','501');
