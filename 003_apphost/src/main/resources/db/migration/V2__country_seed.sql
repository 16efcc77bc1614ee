-- Países (código de discagem internacional) e grupos de países por continente, lidos pela tarifação.
-- O custo dos grupos começa nulo: a tarifação por grupo fica desligada até que seja informado.

INSERT INTO country (name, abbreviation, code) VALUES
    ('Estados Unidos', 'US', '1'),
    ('Canadá', 'CA', '1'),
    ('México', 'MX', '52'),
    ('Cuba', 'CU', '53'),
    ('Guatemala', 'GT', '502'),
    ('El Salvador', 'SV', '503'),
    ('Honduras', 'HN', '504'),
    ('Nicarágua', 'NI', '505'),
    ('Costa Rica', 'CR', '506'),
    ('Panamá', 'PA', '507'),
    ('Haiti', 'HT', '509'),
    ('Peru', 'PE', '51'),
    ('Argentina', 'AR', '54'),
    ('Brasil', 'BR', '55'),
    ('Chile', 'CL', '56'),
    ('Colômbia', 'CO', '57'),
    ('Venezuela', 'VE', '58'),
    ('Bolívia', 'BO', '591'),
    ('Equador', 'EC', '593'),
    ('Paraguai', 'PY', '595'),
    ('Uruguai', 'UY', '598'),
    ('Rússia', 'RU', '7'),
    ('Grécia', 'GR', '30'),
    ('Holanda', 'NL', '31'),
    ('Bélgica', 'BE', '32'),
    ('França', 'FR', '33'),
    ('Espanha', 'ES', '34'),
    ('Portugal', 'PT', '351'),
    ('Luxemburgo', 'LU', '352'),
    ('Irlanda', 'IE', '353'),
    ('Islândia', 'IS', '354'),
    ('Finlândia', 'FI', '358'),
    ('Hungria', 'HU', '36'),
    ('Ucrânia', 'UA', '380'),
    ('Itália', 'IT', '39'),
    ('Romênia', 'RO', '40'),
    ('Suíça', 'CH', '41'),
    ('República Tcheca', 'CZ', '420'),
    ('Áustria', 'AT', '43'),
    ('Reino Unido', 'GB', '44'),
    ('Dinamarca', 'DK', '45'),
    ('Suécia', 'SE', '46'),
    ('Noruega', 'NO', '47'),
    ('Polônia', 'PL', '48'),
    ('Alemanha', 'DE', '49'),
    ('Malásia', 'MY', '60'),
    ('Indonésia', 'ID', '62'),
    ('Filipinas', 'PH', '63'),
    ('Singapura', 'SG', '65'),
    ('Tailândia', 'TH', '66'),
    ('Japão', 'JP', '81'),
    ('Coreia do Sul', 'KR', '82'),
    ('Vietnã', 'VN', '84'),
    ('China', 'CN', '86'),
    ('Hong Kong', 'HK', '852'),
    ('Taiwan', 'TW', '886'),
    ('Turquia', 'TR', '90'),
    ('Índia', 'IN', '91'),
    ('Paquistão', 'PK', '92'),
    ('Arábia Saudita', 'SA', '966'),
    ('Emirados Árabes Unidos', 'AE', '971'),
    ('Israel', 'IL', '972'),
    ('Egito', 'EG', '20'),
    ('Marrocos', 'MA', '212'),
    ('Nigéria', 'NG', '234'),
    ('Cabo Verde', 'CV', '238'),
    ('Angola', 'AO', '244'),
    ('Quênia', 'KE', '254'),
    ('Moçambique', 'MZ', '258'),
    ('África do Sul', 'ZA', '27'),
    ('Austrália', 'AU', '61'),
    ('Nova Zelândia', 'NZ', '64');

INSERT INTO country_group (name, cost) VALUES
    ('América do Norte', NULL),
    ('América Central e Caribe', NULL),
    ('América do Sul', NULL),
    ('Europa', NULL),
    ('Ásia', NULL),
    ('África', NULL),
    ('Oceania', NULL);

INSERT INTO country_group_member (group_id, country_id)
    SELECT g.id, c.id FROM country_group g, country c WHERE g.name = 'América do Norte' AND c.abbreviation IN ('US', 'CA', 'MX');

INSERT INTO country_group_member (group_id, country_id)
    SELECT g.id, c.id FROM country_group g, country c WHERE g.name = 'América Central e Caribe' AND c.abbreviation IN ('CU', 'GT', 'SV', 'HN', 'NI', 'CR', 'PA', 'HT');

INSERT INTO country_group_member (group_id, country_id)
    SELECT g.id, c.id FROM country_group g, country c WHERE g.name = 'América do Sul' AND c.abbreviation IN ('PE', 'AR', 'BR', 'CL', 'CO', 'VE', 'BO', 'EC', 'PY', 'UY');

INSERT INTO country_group_member (group_id, country_id)
    SELECT g.id, c.id FROM country_group g, country c WHERE g.name = 'Europa' AND c.abbreviation IN ('RU', 'GR', 'NL', 'BE', 'FR', 'ES', 'PT', 'LU', 'IE', 'IS', 'FI', 'HU', 'UA', 'IT', 'RO', 'CH', 'CZ', 'AT', 'GB', 'DK', 'SE', 'NO', 'PL', 'DE');

INSERT INTO country_group_member (group_id, country_id)
    SELECT g.id, c.id FROM country_group g, country c WHERE g.name = 'Ásia' AND c.abbreviation IN ('MY', 'ID', 'PH', 'SG', 'TH', 'JP', 'KR', 'VN', 'CN', 'HK', 'TW', 'TR', 'IN', 'PK', 'SA', 'AE', 'IL');

INSERT INTO country_group_member (group_id, country_id)
    SELECT g.id, c.id FROM country_group g, country c WHERE g.name = 'África' AND c.abbreviation IN ('EG', 'MA', 'NG', 'CV', 'AO', 'KE', 'MZ', 'ZA');

INSERT INTO country_group_member (group_id, country_id)
    SELECT g.id, c.id FROM country_group g, country c WHERE g.name = 'Oceania' AND c.abbreviation IN ('AU', 'NZ');
